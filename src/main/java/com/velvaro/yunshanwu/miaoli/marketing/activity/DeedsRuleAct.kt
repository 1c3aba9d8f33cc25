/*
 * Builds eight rule paragraphs and shows them in tv_content1 to tv_content8, drawing each
 * paragraph's leading heading in bold black. Colour and weight are two separate spans over the
 * same character range. Nothing is requested or listened for, since initListener and initData are
 * empty.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.act_deeds_rule.*

class DeedsRuleAct : ProAct() {
    override fun initView() {
        setTitle("活动说明")

        var text1 = "长期有效性：积德行善项目长期有效，不设捐赠上限。每当公众捐赠的功德分达到最低执行标准，星禾将持续出资支持该项目。"
        var ss1 = SpannableString(text1)
        // Span ends are exclusive character indices, so 0 to 6 covers the first six characters of
        // text1: the heading and its colon.
        ss1.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range unstyled, which has
        // no effect here because the text is fixed.
        ss1.setSpan(StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content1.text = ss1

        var text2 = "功德分兑换规则：功德分最低执行标准为每累计筹集1,000,000个功德分，星禾将对积德行善项目进行一次出资支持，并在积德行善板块公示捐赠票据/凭证及参与捐赠的用户ID名单。"
        var ss2 = SpannableString(text2)
        // 0 to 7 covers the seven heading characters only, so the colon at index 7 is drawn in the
        // default style.
        ss2.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss2.setSpan(StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content2.text = ss2

        var text3 = "捐赠方式：用户可通过捐赠平台内的功德分参与积德行善项目，捐赠数量由用户自行设置。"
        var ss3 = SpannableString(text3)
        // For this and the later paragraphs, 0 to 5 covers a four-character heading plus its
        // colon.
        ss3.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss3.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content3.text = ss3

        var text4 = "捐赠证书：参与捐赠的用户将获得由星禾和项目执行机构共同颁发的《捐助证书》。"
        var ss4 = SpannableString(text4)
        ss4.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss4.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content4.text = ss4

        var text5 = "捐赠记录：捐赠的功德分不可撤回，用户可在“积德行善-捐赠记录”中查询捐赠详情。"
        var ss5 = SpannableString(text5)
        ss5.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss5.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content5.text = ss5

        // text6 holds two paragraphs joined by a newline. Only the first heading receives spans;
        // the second heading, after the newline, stays plain.
        var text6 = "捐赠情况：用户可在“积德行善-项目情况”查看当前项目的捐赠人数和已筹集的功德分情况。\n" +
                "项目进展：用户可在“积德行善-项目详情-项目进展”查看项目的执行动态，包括资金使用情况、受益人数等。"
        var ss6 = SpannableString(text6)
        ss6.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss6.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content6.text = ss6

        var text7 = "用户责任：用户应确保捐赠的功德分来源合法，并承诺不利用本活动进行任何违法、违规或损害星禾和其他用户合法权益的行为。"
        var ss7 = SpannableString(text7)
        ss7.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss7.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content7.text = ss7

        var text8 = "用户权益：用户有权查询自己的捐赠记录，并获取相应的《捐助证书》。同时，用户有权监督项目的执行情况，提出合理建议和意见。"
        var ss8 = SpannableString(text8)
        ss8.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss8.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content8.text = ss8
    }

    // Supplies the layout that declares the tv_content views used above.
    override fun getLayoutId(): Int {
        return R.layout.act_deeds_rule
    }

    override fun initListener() {
    }

    override fun initData() {
    }
}
