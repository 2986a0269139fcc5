/*
 * Shows a list of parent messages; each row has a type label, a date, the message text and,
 * depending on the logged-in member, the student's name. The member is read once from
 * CCApplication when the adapter is built, and its user type decides whether the name appears on
 * every row. When a row is inflated, the payment area and the message title area are hidden once;
 * setView sets only the type, date, text and name on each bind.
 */
package com.evberix.zigui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.bean.ParentsMsg;
import com.evberix.zigui.core.CCApplication;

import java.util.List;

/**
 * 
 * @Description: 家长消息的适配器
 * @File: ParentsMsgAdapter.java
 */
public class ParentsMsgAdapter extends BaseAdapter {
    private Context context;
    private List<ParentsMsg> msgs;
    /**
     * Captured in the constructor, so a later change of member is not seen until a new adapter is
     * built.
     */
    private MemberBean bean;

    public ParentsMsgAdapter(Context context, List<ParentsMsg> msgs) {
        super();
        this.msgs = msgs;
        this.context = context;
        bean = CCApplication.getInstance().getMemberInfo();
    }

    @Override
    public int getCount() {
        // A null list shows no rows; getItemId guards the same case, while getItem does not.
        return msgs == null ? 0 : msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return msgs == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.parent_message_item, null);
            // Done once for each new row view rather than in setView, because no item here ever
            // shows these areas.
            convertView.findViewById(R.id.parent_message_payment).setVisibility(
                    View.GONE);
            holder = new ViewHolder();
            

            convertView
                    .findViewById(
                            R.id.parent_message_title_item_ll_content_messagetitle)
                    .setVisibility(View.GONE);
            holder.msgType = (TextView) convertView
                    .findViewById(R.id.parent_message_title_item_ll_title_messagetype);

            holder.msgDate = (TextView) convertView
                    .findViewById(R.id.parent_message_title_item_ll_title_messagetime);
            holder.msgContent = (TextView) convertView
                    .findViewById(R.id.parent_message_title_item_ll_content_messagecontent);
            holder.chileName = (TextView) convertView
             		.findViewById(R.id.parent_message_title_item_ll_title_childname);
         		
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParentsMsg msg = msgs.get(position);
        setView(holder, msg);
        return convertView;
    }

    private void setView(ViewHolder holder,ParentsMsg msg){
        holder.msgContent.setText(msg.getMsgText());
        holder.msgDate.setText(msg.getMsgDate());
        String name = msg.getStudentName();
        // User type 2 hides the child name; every other type shows it, filled from getStudentName.
        if(bean.getUserType()==2){
            holder.chileName.setVisibility(View.GONE);
        }else{
         holder.chileName.setVisibility(View.VISIBLE);
         holder.chileName.setText(name);
        }

        // Both branches set the same label, so every message reads as a system message whatever
        // its type; getMsgType must not be null, because equals is called on it.
        if (msg.getMsgType().equals("1")) {
            holder.msgType.setText("系统消息");
        } else {
            holder.msgType.setText("系统消息");
        }
    }

    private class ViewHolder {
        TextView msgDate;
        TextView msgType;
        TextView chileName;
        TextView msgContent;
    }
}
