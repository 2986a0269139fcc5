/*
 * Backs one list that switches between two data sets by mark: with mark 1 it shows family members
 * from list, each with a state label that may offer deletion; otherwise it shows pending join
 * applications from applyJoinResultList, each with agree and ignore buttons. Agree and ignore both
 * post userID, childID and the row's applyID through HttpRequestAsyncTask, and this adapter
 * receives the reply in onRequstComplete. Between the click and the reply the adapter keeps
 * currapplyId and isAgreen, so the reply is matched to the most recent click. Deletion goes
 * through DeleteDialog, which receives this adapter, userID and childID together with the chosen
 * family member.
 */
package com.evberix.zigui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.ApplyJoinResult;
import com.evberix.zigui.bean.FamilyResult;
import com.evberix.zigui.home.InviteAttentionActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.widget.DeleteDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteAttentionListAdapter extends BaseAdapter implements
        HttpRequestAsyncTaskListener {
    private LayoutInflater inflater;
    private ArrayList<FamilyResult> list;
    private ArrayList<ApplyJoinResult> applyJoinResultList;
    private InviteAttentionActivity activity;
    /**
     * Chooses the data set: 1 selects list and any other value selects applyJoinResultList, so the
     * default 0 starts in application mode.
     */
    private int mark;
    private String userID;
    private String childID;
    /**
     * ApplyID of the last agree or ignore click, used when the reply arrives to find the row to
     * remove; a second click before the first reply overwrites it.
     */
    private String currapplyId;
    /**
     * True when the last request was an agree and false for an ignore; it decides the number
     * passed to refreshOnUpdateApplyJoin.
     */
    private boolean isAgreen;

    private String http_refuse_url = "/familyService/refuseApply";
    private String http_agree_url = "/familyService/agreeApply";

    public InviteAttentionListAdapter(
            InviteAttentionActivity activity,
            ArrayList<FamilyResult> list,
            ArrayList<ApplyJoinResult> applyJoinResultList, String userID,
            String childID) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.list = list;
        this.applyJoinResultList = applyJoinResultList;
        this.userID = userID;
        this.childID = childID;
    }

    /**
     * Changing the mode changes what getCount and getItem return, but this method does not notify
     * the list itself.
     */
    public void setMark(int mark) {
        this.mark = mark;
    }

    @Override
    public int getCount() {
        // Follows the same mark test as getItem, so the count and the items always come from one
        // data set.
        return (mark == 1) ? list.size() : applyJoinResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mark == 1) ? list.get(position) : applyJoinResultList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invite_attention_item,
                    parent, false);
            holder = new ViewHolder();
            holder.tv_invite_name = (TextView) convertView
                    .findViewById(R.id.tv_invite_name);
            holder.tv_invite_telphone = (TextView) convertView
                    .findViewById(R.id.tv_invite_telphone);
            holder.tv_invite_del = (TextView) convertView
                    .findViewById(R.id.tv_invite_del);
            holder.bt_agree_apply = (Button) convertView
                    .findViewById(R.id.bt_agree_apply);
            holder.bt_ignore_apply = (Button) convertView
                    .findViewById(R.id.bt_ignore_apply);
            holder.ll_invite_apply = (LinearLayout) convertView
                    .findViewById(R.id.ll_invite_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initDataToView(holder, position);

        return convertView;
    }

    private void initDataToView(ViewHolder holder, int position) {
        if (mark == 1) {
            // Family mode hides the agree/ignore buttons and shows the state label, the reverse of
            // the application branch, because the same row layout serves both modes.
            holder.ll_invite_apply.setVisibility(View.GONE);
            holder.tv_invite_del.setVisibility(View.VISIBLE);
            final FamilyResult mFamilyResult = list.get(position);
            holder.tv_invite_name.setText(mFamilyResult.getName());
            holder.tv_invite_telphone.setText(mFamilyResult.getCellphone());
            holder.tv_invite_del.setText(mFamilyResult.getStateString());
            // Only state "1" turns the label into a blue, clickable delete action; any other state
            // shows it in light gray and unclickable.
            if ("1".equals(mFamilyResult.getState())) {
                holder.tv_invite_del.setTextColor(activity.getResources()
                        .getColorStateList(R.color.font_blue));
                holder.tv_invite_del.setClickable(true);
                holder.tv_invite_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DeleteDialog(activity, R.style.mystyle,
                                R.layout.customdialog,
                                InviteAttentionListAdapter.this, mFamilyResult, userID, childID)
                                .show();
                    }
                });
            } else {
                holder.tv_invite_del.setClickable(false);
                holder.tv_invite_del.setTextColor(activity.getResources()
                        .getColorStateList(R.color.font_lightgray));
            }
        } else {
            holder.ll_invite_apply.setVisibility(View.VISIBLE);
            holder.tv_invite_del.setVisibility(View.GONE);
            final ApplyJoinResult mApplyJoinResult = applyJoinResultList
                    .get(position);
            holder.tv_invite_name.setText(mApplyJoinResult.getName());
            holder.tv_invite_telphone.setText(mApplyJoinResult.getCellphone());

            holder.bt_agree_apply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Recorded before the request so onRequstComplete can remove this application
                    // once the server reports success.
                    currapplyId = mApplyJoinResult.getApplyID();
                    JSONObject json = new JSONObject();
                    // A failed put is only printed, and the request is still sent with whatever
                    // fields were added.
                    try {
                        json.put("userID", userID);
                        json.put("childID", childID);
                        json.put("applyID", currapplyId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set just before the task starts so the shared reply handler knows this
                    // request was an agree.
                    isAgreen = true;
                    new HttpRequestAsyncTask(json,
                            InviteAttentionListAdapter.this, activity)
                            .execute(http_agree_url);
                }
            });

            holder.bt_ignore_apply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    currapplyId = mApplyJoinResult.getApplyID();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userID", userID);
                        json.put("childID", childID);
                        json.put("applyID", currapplyId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isAgreen = false;
                    new HttpRequestAsyncTask(json,
                            InviteAttentionListAdapter.this, activity)
                            .execute(http_refuse_url);
                }
            });

        }
    }

    /**
     * Calls refreshOnDeleteFamily on the activity first, then removes the first family entry whose
     * getFamilyUserID equals the given ID and refreshes the list; an ID that DataUtil.isNull
     * rejects, or one with no match, leaves list unchanged but still refreshes it.
     */
    public void deleteByFamilyUserId(String familyUserId) {
        activity.refreshOnDeleteFamily();
        if (!DataUtil.isNull(familyUserId)) {
            for (int i = 0; i < list.size(); i++) {
                if (familyUserId.equals(list.get(i).getFamilyUserID())) {
                    list.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onRequstComplete(String result) {
        try {

            // Expects a JSON object with an integer resultCode; a reply that is not JSON, a
            // missing key or a value that is not an Integer throws, and the catch below only
            // prints it.
            JSONObject json = new JSONObject(result);
            int ret = (Integer) json.get("resultCode");
            // On 200 the matching application is removed from the local list; for example, with
            // applications A, B and C and currapplyId B, the list becomes A, C.
            if (200 == ret) {
                if (!DataUtil.isNull(currapplyId)) {
                    for (int i = 0; i < applyJoinResultList.size(); i++) {
                        if (currapplyId.equals(applyJoinResultList.get(i)
                                .getApplyID())) {
                            applyJoinResultList.remove(i);
                            break;
                        }
                    }
                }
                // The first argument is true when no applications remain; the second is 1 after an
                // agree and 0 after an ignore.
                if (isAgreen) {
                    activity.refreshOnUpdateApplyJoin(applyJoinResultList.size() == 0 ? true : false, 1);
                } else {
                    activity.refreshOnUpdateApplyJoin(applyJoinResultList.size() == 0 ? true : false, 0);
                }
                notifyDataSetChanged();
            } else {
                // On any other code, the server's errorInfo is shown as a toast when it is
                // present.
                String error = (String) json.get("errorInfo");
                if (!DataUtil.isNull(error)) {
                    DataUtil.getToast(error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequstCancelled() {
    }

    class ViewHolder {
        TextView tv_invite_name;
        TextView tv_invite_telphone;
        TextView tv_invite_del;
        LinearLayout ll_invite_apply;
        Button bt_agree_apply;
        Button bt_ignore_apply;
    }
}
