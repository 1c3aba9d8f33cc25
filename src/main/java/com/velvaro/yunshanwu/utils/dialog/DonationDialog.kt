/*
 * Bottom-anchored dialog for choosing how many points to donate, from 1 up to totalNum. It offers
 * minus and plus buttons, an editable number field, an all-or-one toggle and a donate button. The
 * fields num, totalNum and isChoose are shared by the text watcher set up in initData, the click
 * handler and setScore. Every path that changes the amount writes it into ed_num, so the watcher
 * runs again and recomputes num and the button icons. setScore looks views up by id, so it needs
 * the layout already in place, and donate passes num to the OnClick listener and then dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * Title: DonationDialog
 * Description: 捐赠功德弹窗封装的
 */
class DonationDialog : ProDialog {
    /**
     * True while the amount equals the whole balance; ll_all reads it to decide whether to jump to
     * totalNum or back to 1.
     */
    private var isChoose = false
    private var onClick: OnClick? = null
    /**
     * Amount to donate; it is 0 only when totalNum is 0 or the field has been emptied.
     */
    var num = 1
    /**
     * Upper bound for num, 10 until setScore replaces it.
     */
    var totalNum = 10

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : this(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        // Width comes from Apps.pingmuWidth, height wraps the content and gravity pins the window
        // to the bottom edge.
        val attr: WindowManager.LayoutParams = window!!.attributes
        attr.width = Apps.pingmuWidth
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attr
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_donation_score
    }

    override fun initView() {
        // Routes taps on minus, plus, the all toggle and donate to onViewClick.
        setOnClickListener(R.id.iv_jian)
        setOnClickListener(R.id.iv_jia)
        setOnClickListener(R.id.ll_all)
        setOnClickListener(R.id.tv_juan)

    }

    override fun initData() {
        //ed_num文本改变监听
        findViewById<EditText>(R.id.ed_num).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With a zero balance setScore writes "0" into the field, and returning here keeps
                // that "0" from being rewritten to "1".
                if (totalNum == 0) {
                    return
                }
                // Keeps the field inside 1..totalNum: "0" becomes "1" and anything larger is
                // clamped, so with totalNum 10 typing 25 sets "10". setText re-enters this
                // watcher, which handles the new value, and num is then read from the corrected
                // text.
                if (findViewById<EditText>(R.id.ed_num).text.toString() != ""){
                    if (findViewById<EditText>(R.id.ed_num).text.toString().equals("0")) {
                        findViewById<EditText>(R.id.ed_num).setText("1")
                        findViewById<EditText>(R.id.ed_num).setSelection(findViewById<EditText>(R.id.ed_num).length())
                    } else if (Integer.parseInt(findViewById<EditText>(R.id.ed_num).text.toString()) > totalNum) {
                        findViewById<EditText>(R.id.ed_num).setText(totalNum.toString())
                        findViewById<EditText>(R.id.ed_num).setSelection(findViewById<EditText>(R.id.ed_num).length())

                    }
                    num = Integer.parseInt(findViewById<EditText>(R.id.ed_num).text.toString())
                }else{
                    // An empty field leaves num at 0, which the donate button rejects.
                    num = 0
                }



                // Both buttons start active and are then greyed from num: at totalNum plus greys
                // and all-chosen is ticked, and at 1 or below minus greys.
                findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_red)
                findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia)
                if (num == totalNum) {
                    findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_yes)
                    isChoose = true
                    findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia_grey)
                } else if (num <= 1) {
                    findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
                    findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_not)
                    isChoose = false
                } else {
                    findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_not)
                    isChoose = false
                }
                // Covers totalNum 1, where num 1 takes the first branch and would otherwise leave
                // minus active.
                if (num <= 1) {
                    findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Stores the balance, shows it in tv_score and resets the amount to 1, and that setText fires
     * the watcher, which sets num and the icons. For totalNum 1, minus and plus both grey and
     * all-chosen is ticked. For 0 the watcher exits early, so num, the icons and the "0" text are
     * set by hand afterwards.
     */
    fun setScore(totalNum: Int) {
        this.totalNum = totalNum
        if (totalNum == 1) {
            findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
            findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_yes)
            findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia_grey)
            isChoose = true
        }
        findViewById<EditText>(R.id.ed_num).setText("1")
        findViewById<TextView>(R.id.tv_score).setText(totalNum.toString())
        if (totalNum == 0) {
            num = 0
            findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
            findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia_grey)
            findViewById<EditText>(R.id.ed_num).setText("0")
            findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_not)
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_jian -> {
                /***减*/
                if (num <= 1) {
                    showToast("最少需捐赠1个功德分")
                    return
                }
                // Only reached from 2 or more, and the setText below re-runs the watcher with the
                // new value. Any drop below totalNum clears all-chosen and re-enables plus.
                num--
                findViewById<EditText>(R.id.ed_num).setText(num.toString())
                if (num == 1) {
                    findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
                }
                if (totalNum > num) {
                    isChoose = false
                    findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_not)
                    findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia)
                }
                findViewById<EditText>(R.id.ed_num).setSelection(findViewById<EditText>(R.id.ed_num).length())

            }
            R.id.iv_jia -> {
                /***加*/
                if (totalNum == num) {
                    showToast("功德分余额不足")
                    return
                }
                // Only reached while below totalNum, and reaching it greys plus and ticks
                // all-chosen, so with totalNum 3 a tap at num 2 gives 3.
                num++
                findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_red)
                findViewById<EditText>(R.id.ed_num).setText(num.toString())
                if (totalNum == num) {
                    findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia_grey)
                    isChoose = true
                    findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_yes)
                }
                // Reached when num goes from 0, after an emptied field, to 1 with totalNum 1, so
                // minus stays grey.
                if (totalNum == 1) {
                    findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
                }
                findViewById<EditText>(R.id.ed_num).setSelection(findViewById<EditText>(R.id.ed_num).length())

            }
            R.id.tv_juan -> {
                /***捐赠*/
                if (num == 0) {
                    // num is 0 here for an emptied field or a zero balance.
                    showToast("最少需捐赠1个功德分")
                    return
                }
                if (onClick != null) {
                    // The dialog closes whether or not a listener is set.
                    onClick!!.click(v, num)
                }
                dismiss()
            }
            R.id.ll_all -> {
                // Toggles between the whole balance and 1, and does nothing with a zero balance.
                // With totalNum 8 and isChoose false, a tap sets num to 8 and a second tap returns
                // it to 1. The text write re-runs the watcher, which redraws the icons from num.
                if (totalNum > 0) {
                    if (isChoose) {
                        isChoose = false
                        num = 1
                        findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia)
                        findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
                        findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_not)
                    } else {
                        isChoose = true
                        num = totalNum
                        findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia_grey)
                        findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_red)
                        findViewById<ImageView>(R.id.iv_choose).setImageResource(R.drawable.deeds_choose_yes)
                    }
                    findViewById<EditText>(R.id.ed_num).setText(num.toString())
                    findViewById<EditText>(R.id.ed_num).setSelection(findViewById<EditText>(R.id.ed_num).length())

                    // With totalNum 1 both branches give num 1, so minus is greyed again here.
                    if (num == 1) {
                        findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.deeds_jian_grey)
                    } else if (num == totalNum) {
                        findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.deeds_jia_grey)
                    }
                }
            }
            else -> {
            }
        }
    }

    fun isChoose(): Boolean {
        return isChoose
    }

    /**
     * Sets the flag only; the iv_choose icon and the amount are left as they are.
     */
    fun setChoose(choose: Boolean) {
        isChoose = choose
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Callback for the donate button; score is num at the moment of the tap.
     */
    interface OnClick {
        fun click(view: View?, score: Int)
    }
}
