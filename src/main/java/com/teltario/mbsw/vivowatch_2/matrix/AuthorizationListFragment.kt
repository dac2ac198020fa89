/*
 * Shows the accounts listed in the cloud authorization list. The fragment keeps the host activity
 * from onAttach to onDetach and builds the adapter in onActivityCreated. On every onResume it
 * checks connectivity and requests the list with the user's cud id and ticket from UserConfigs.
 * The callback rebuilds mFamilyShareList from the JSON, drops entries whose user_cusid is
 * repeated, refills the adapter and sets the empty-state text. A progress mask is shown before the
 * request and hidden in the callback's finally block.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.teltario.healthConnect.dataParser.CloudApiConnector
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.adapter.AuthorizationAdapter
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyShare
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView
import org.json.JSONException
import org.json.JSONObject

class AuthorizationListFragment : Fragment() {
    private val TAG = AuthorizationListFragment::class.java.simpleName

    /**
     * Set in onAttach and cleared in onDetach; getAuthorizationList needs it to be non-null for
     * the progress mask.
     */
    private var mActivity: Activity? = null
    /**
     * Shared between the callback and checkDuplicate, and cleared at the start of every response.
     */
    private var mFamilyShareList = arrayListOf<FamilyShare>()
    private var mAuthorizationAdapter: AuthorizationAdapter? = null
    private var mNetworkInfo: NetworkInfo? = null
    private val mUserConfig: UserConfigs = UserConfigs.getInstance()

    override fun onAttach(context: Context) {
        Log.d(TAG, "onAttach: ")
        super.onAttach(context)
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate: ")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        // The view is inflated without attaching it to the container; the fragment framework adds
        // it.
        return inflater.inflate(R.layout.fragment_family_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView calls view!!, which is safe here because onCreateView has already returned the
        // layout.
        initView()
    }

    override fun onResume() {
        super.onResume()
        loadDataAndUpdateView()
        // This only hides the empty-state text; the cloud refresh shows it again when the list is empty.
        when {
            // When the adapter is empty, the text's visibility is left as it was.
            mAuthorizationAdapter != null -> {
                if (mAuthorizationAdapter!!.count > 0) {
                    val noFamilyDataTextView = view!!.findViewById<TextView>(R.id.no_family_data_textview)
                    noFamilyDataTextView.visibility = View.GONE
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    private fun initView() {
        mAuthorizationAdapter =
            AuthorizationAdapter(mActivity)
        val familyListView: UnscrollableListView = view!!.findViewById(R.id.family_listview)
        familyListView.adapter = mAuthorizationAdapter
    }

    private fun loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView: ")

        // activeNetworkInfo is null when there is no active network, and that case is handled
        // below like a disconnected one.
        mNetworkInfo =
            (mActivity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Without a connection no request is sent, and the adapter keeps whatever the last
        // successful response put in it.
        if (mNetworkInfo == null || !mNetworkInfo!!.isConnected) {
            Toast.makeText(mActivity, getString(R.string.wifi_failed), Toast.LENGTH_LONG)
                .show()
            return
        } else if (mActivity == null) {
            return
        } else {
            getAuthorizationList()
        }
    }

    private fun notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged mFamilyAdapter = " + mAuthorizationAdapter);
        if (mAuthorizationAdapter != null) {
            // The adapter is cleared and then refilled from the whole list, so it matches
            // mFamilyShareList exactly after each successful response.
            mAuthorizationAdapter!!.clear();
            mAuthorizationAdapter!!.addList(mFamilyShareList);
            mAuthorizationAdapter!!.notifyDataSetChanged();
        }
    }

    private fun getAuthorizationList() {
        // The mask is shown before the request. Only the finally block in the callback hides it
        // again.
        val progressMask =
            BasicTaskManager.DefaultProgressMask(
                mActivity!!, SerialTaskManager
                    .getInstance(), null
            )
        progressMask.showProgressMask()
        val cloudApiConnector = CloudApiConnector()
        cloudApiConnector.hcGetAuthorizationList(
            mUserConfig.userCudId, mUserConfig.userTicket
        ) { httpStatus, response ->
            try {
                Log.d(TAG, "getAuthorizationList httpStatus = $httpStatus onResponse = $response")
                // The list is emptied before parsing. On a non-OK status or a parse error,
                // notifyDataSetChanged is not called, so the adapter still shows the previous
                // items.
                mFamilyShareList.clear()
                val jsonObj = JSONObject(response)
                // status_code is compared ignoring case, so "ok" is accepted as well.
                if ("OK".equals(jsonObj.getString("status_code"), ignoreCase = true)) {
                    val authorizationList = jsonObj.getJSONArray("authorization_list")
                    val length = authorizationList.length()
                    for (i in 0 until length) {
                        val familyObj = authorizationList.getJSONObject(i)
                        // A missing key makes getString throw JSONException. The catch below then
                        // skips this entry and all entries after it.
                        val userCusId = familyObj.getString("user_cusid")
                        val userAccount = familyObj.getString("user_account")
                        val userImage = familyObj.getString("user_image")
                        val userNickName = familyObj.getString("user_nickname")

                        val familyShare =
                            FamilyShare()
                        familyShare.mUserCusId = userCusId
                        familyShare.mAccount = userAccount
                        familyShare.mImageUrl = userImage
                        familyShare.mNickName = userNickName
                        // The first entry wins. For example, cusids 7, 7, 9 yield a list of 7 and
                        // 9.
                        val duplicate = checkDuplicate(familyShare)
                        if (!duplicate) {
                            mFamilyShareList.add(familyShare)
                        }
                    }
                    notifyDataSetChanged()
                    if (mAuthorizationAdapter != null) {
                        // If the fragment's view is gone by the time the response arrives,
                        // getView()!! throws, and the NullPointerException catch below handles it.
                        val noFamilyDataTextView =
                            getView()!!.findViewById<TextView>(R.id.no_family_data_textview)
                        noFamilyDataTextView.visibility =
                            if (mAuthorizationAdapter!!.count > 0) View.GONE else View.VISIBLE
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.d(TAG, "getAuthorizationList onResponse: e = $e")
            } catch (e: NullPointerException) {
                e.printStackTrace()
                Log.d(TAG, "getAuthorizationList onResponse: e = $e")
            } finally {
                // This runs after a success and after either caught exception, so the mask is
                // hidden in every one of those cases.
                progressMask.hideProgressMask()
            }
        }
    }

    /**
     * Linear scan by user_cusid only. Other fields may differ between entries that count as
     * duplicates.
     */
    private fun checkDuplicate(familyShare: FamilyShare): Boolean {
        for (item in mFamilyShareList) {
            if (familyShare.mUserCusId == item.mUserCusId) {
                return true
            }
        }
        return false
    }

}
