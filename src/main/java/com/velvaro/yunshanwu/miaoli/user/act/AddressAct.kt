/*
 * Shows the user's shipping addresses and lets each row be picked, set as default, edited or
 * deleted. loadInfo fetches one page of records, copies selected fields into JSONObjects (renaming
 * "name" to "nickname") and hands them to AddressAdapter. The adapter's child-view clicks route by
 * view id to the request methods. Their async callbacks find the row by address id and change the
 * adapter's JSONObjects in place. When the "type" launch extra is nonzero, picking a row or
 * backing out after deleting the address whose id equals addressId returns result code 7777 with
 * the address JSON string in the "address" extra.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.AddressAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import org.json.JSONObject

/**
 * 地址管理
 */
class AddressAct : ProAct() {

    /**
     * Created in initRecyclerView; every later use dereferences it with !!, so request callbacks
     * and clicks rely on it already being assigned.
     */
    var mAdapter: AddressAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_address
    }

    /**
     * Holds the "type" extra copied in initData. A successful delete of an address whose id equals
     * this value sets it to -1, which changes what setBack does.
     */
    var addressId: Int = 0

    override fun initView() {
        setTitle("收货地址")
        initRecyclerView()

    }

    /**
     * Reloading on every resume makes additions or edits made in AddressAddAct appear when the
     * user comes back.
     */
    override fun onResume() {
        super.onResume()
        loadInfo()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfo()

        }

        toolbarBack.setOnClickListener { setBack() }

        // Opens the editor with an empty "address" string and type 0, the same extras used for a
        // new entry; tv_add_address1 below does the same.
        findViewById<TextView>(R.id.tv_add_address).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("address", "")
            bundle.putInt("type", 0)
            onIntent(AddressAddAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_add_address1).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("address", "")
            bundle.putInt("type", 0)
            onIntent(AddressAddAct::class.java, bundle)
        }
    }

    override fun initData() {

        addressId = getType()
        Log.e("eeee", "initData: $addressId")

    }

    /**
     * Read from the launch intent on each call; a missing extra yields 0, which the row-tap and
     * back handlers treat as plain management with no result returned.
     */
    fun getType(): Int {
        return intent.getIntExtra("type", 0)
    }

    /**
     * Requests only page 1 with up to 50 records, so any further addresses are never listed.
     */
    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", 1)
        params.put("pageSize", 50)
        onGetRequestAction(HttpUrls.ADDRESS_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any code other than 200 leaves the current list and view visibility untouched.
                if (resObj!!.optInt("code") == 200) {
                    // "data" is read as a string and parsed again; a missing "data" or "records"
                    // key throws JSONException.
                    val jsonArray = JSONObject(resObj.getString("data")).getJSONArray("records")

                    val list = mutableListOf<JSONObject>()
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            // Copies the listed fields only; getInt and getString throw if a
                            // record lacks one of them.
                            val obj = JSONObject()
                            obj.put("id", jsonArray.getJSONObject(i).getInt("id"))
                            obj.put("isDefault", jsonArray.getJSONObject(i).getInt("isDefault"))
                            obj.put("nickname", jsonArray.getJSONObject(i).getString("name"))
                            obj.put("mobile", jsonArray.getJSONObject(i).getString("mobile"))
                            obj.put("provinceId", jsonArray.getJSONObject(i).getString("provinceId"))
                            obj.put("cityId", jsonArray.getJSONObject(i).getString("cityId"))
                            obj.put("areaId", jsonArray.getJSONObject(i).getString("areaId"))
                            obj.put("province", jsonArray.getJSONObject(i).getString("province"))
                            obj.put("city", jsonArray.getJSONObject(i).getString("city"))
                            obj.put("area", jsonArray.getJSONObject(i).getString("area"))
                            obj.put("address", jsonArray.getJSONObject(i).getString("address"))
                            list.add(obj)
                        }
                    }
                    // The adapter is given the new list even when it is empty, so stale rows are
                    // cleared before visibility is chosen.
                    mAdapter!!.setData(list)
                    // An empty list shows ll_no_address and hides both the list and ll_bottom; a
                    // non-empty list reverses all three.
                    if (list.size == 0) {
                        findViewById<LinearLayout>(R.id.ll_no_address).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_address).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                    }

                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        mAdapter = AddressAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { parent, view, position ->


            val jObject = mAdapter!!.getData()[position] as JSONObject
            if (view!!.id == R.id.ll_root) {
                // In selection mode (type nonzero) the tapped row's JSON is returned with code
                // 7777 and the screen closes; with type 0 a row tap does nothing.
                if (getType() != 0) {
                    val intent = Intent()
                    intent.putExtra("address", (mAdapter!!.getData()[position] as JSONObject).toString())
                    setResult(7777, intent)
                    finish()
                }
            } else if (view!!.id == R.id.ll_set_default) {
                // The tapped index is also kept in the shared `position` field; the async
                // callbacks locate their row by id, since a newer tap may overwrite it before an
                // earlier request returns.
                this.position = position
                setDefault(jObject.getInt("id"))
            } else if (view!!.id == R.id.iv_edit) {
                // Passes the row's JSON so the editor can prefill it, still with type 0.
                val bundle = Bundle()
                bundle.putString("address", jObject.toString())
                bundle.putInt("type", 0)
                onIntent(AddressAddAct::class.java, bundle)
            } else if (view!!.id == R.id.ll_delete) {
                this.position = position
                // The id is captured at tap time, so the dialog deletes that address even if the
                // list changes before confirming.
                val dialog = TipsDialog(
                    this,
                    object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            // Only the confirm button triggers the delete; other clicks reported
                            // by the dialog are ignored here.
                            if (view!!.id == R.id.tv_confirm) {
                                deleteAddress(jObject.getInt("id"))
                            }
                        }
                    }
                )
                dialog.show()
                dialog.setTipsTitle("")
                dialog.setTips("确认删除收货地址吗？")
                dialog.setConfirmText("确定", Color.parseColor("#D12820"))
            }

        }
    }

    /**
     * 设置返回
     */
    fun setBack() {
        Log.e("eeee", "setBack: $addressId")
        // After the matching address was deleted, a caller in selection mode receives code 7777
        // with an empty "address"; with type 0 this branch neither sets a result nor finishes.
        if (this.addressId == -1) {
            if (getType() != 0) {
                val intent = Intent()
                intent.putExtra("address", "")
                setResult(7777, intent)
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back press is consumed on ACTION_DOWN and routed through setBack, so the
            // hardware key follows the same result rule as the toolbar arrow.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                setBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both success callbacks declare a local val position that shadows this field.
     */
    var position: Int = 0

    /**
     * 设为默认
     */
    private fun setDefault(id: Int) {
        val map = HashMap<String, Any>()
        // Sent as the JSON body {"id": id}.
        map["id"] = id
        onPostRequest2JsonAction(HttpUrls.ADDRESS_DEFAULT_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // If the id is no longer in the list, indexOfFirst gives -1, no index matches
                    // and every row is set to 0.
                    val position = mAdapter!!.getData().indexOfFirst { (it as JSONObject).getInt("id") == id }
                    // Example: isDefault [1,0,0] with row 1 tapped becomes [0,1,0]; tapping row 0,
                    // already default, gives [0,0,0], switching the default off locally.
                    for (i in 0..mAdapter!!.getData().size - 1) {
                        if (i == position) {
                            val jobj = mAdapter!!.getData()[position] as JSONObject
                            if (jobj.getInt("isDefault") == 0) {
                                (mAdapter!!.getData()[position] as JSONObject).put("isDefault", 1)
                            } else
                                (mAdapter!!.getData()[position] as JSONObject).put("isDefault", 0)
                        } else
                            (mAdapter!!.getData()[i] as JSONObject).put("isDefault", 0)
                    }
                    // A full rebind is used because more than one row's flag can change.
                    mAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * 删除地址
     */
    internal fun deleteAddress(id: Int) {
        val map = HashMap<String, Any>()
        // The server key is "ids" but holds a single int.
        map["ids"] = id

        // Sent directly through OkGo with the activity as tag, which lets OkGo requests tagged
        // with it be cancelled together, and the stored token as Authorization header.
        OkGo.post<String>(HttpUrls.ADDRESS_DELETE_URL)
            .tag(this@AddressAct)
            .upJson(Gson().toJson(map))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {

                override fun onSuccess(response: Response<String>) {
                    // The body is parsed as JSON; a non-JSON body throws here.
                    val mObject = JSONObject(response.body())
                    if (mObject.getInt("code") == 200) {
                        val position = mAdapter!!.getData().indexOfFirst { (it as JSONObject).getInt("id") == id }
                        // The row may already be gone, for example after a reload on resume, so
                        // removal is skipped when indexOfFirst returns -1.
                        if (position >= 0) {
                            mAdapter!!.removeItem(position)
                            mAdapter!!.notifyItemChanged(position)
                        }

                        if (id == addressId) addressId = -1

                        // Only the change to empty needs handling; a non-empty list already has
                        // the list view visible.
                        if (mAdapter!!.getData().size == 0) {
                            findViewById<LinearLayout>(R.id.ll_no_address).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                        }

                    }
                }

                override fun onError(response: Response<String>) {
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {
                    // Runs after either success or error.
                    hideLoadings()

                }
            })
    }
}
