/*
 * Binds a list of recent conversations, one CzingMessageBean per row, into a SwipeListView whose
 * swiped row reveals a delete button. Each row shows the receive time, an avatar or a default head
 * chosen by chat type, an unread count hidden at zero, the sender's nickname and a "sender :
 * message" preview, which is drawn with emotion images when extType is 0. Deleting a row removes
 * it from dataList and from the map keyed by sender, refreshes the list, closes open swipe rows,
 * and then deletes the recent entry through CzingDBDAO. The list and map are the caller's own
 * objects changed in place, so the caller sees each removal.
 */
package com.talralix.edu.im.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.face.FaceConversionUtil;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.util.TimeUtils;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class MainMessageTabAdapter extends BaseAdapter {

    private List<CzingMessageBean> dataList;
    private LayoutInflater lInflater;
    private Context context;
    private SwipeListView lvSwipe;
    /**
     * Keyed by the message's getFrom(); the delete handler removes that key along with the list
     * entry.
     */
    private Map<String, CzingMessageBean> map;

    public MainMessageTabAdapter(Context mcontext, SwipeListView mlvSwipe,
            List<CzingMessageBean> mlist, Map<String, CzingMessageBean> mMap) {
        context = mcontext;
        dataList = mlist;
        lInflater = LayoutInflater.from(mcontext);
        lvSwipe = mlvSwipe;
        map = mMap;
    }

    public void setDataList(List<CzingMessageBean> dataList) {
        // Swaps the list reference only and does not refresh the view itself.
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CzingMessageBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
  @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // final so that the delete listener made below captures this position's bean and not what
        // a recycled view shows later.
        final CzingMessageBean msg = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.main_tab_message_item, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.main_tab_message_time_tv);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.main_tab_message_head_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.main_tab_message_name_tv);
            holder.tvMsg = (TextView) convertView.findViewById(R.id.main_tab_message_msg_tv);
            holder.tvNum = (TextView) convertView.findViewById(R.id.main_tab_message_num_tv);
            holder.btnDelete = (Button) convertView.findViewById(R.id.main_tab_message_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind, so the button on a recycled row deletes the bean it
        // now shows.
        holder.btnDelete.setOnClickListener(new OnClickListener() {
            // 点击swiplist弹出的delete按钮事件响应
            @Override
            public void onClick(View v) {
                // List and map are updated before notifyDataSetChanged so the redraw leaves the
                // row out; the swipe is closed after that, and the database delete uses the same
                // sender id that keys the map.
                dataList.remove(msg);
                map.remove(msg.getFrom());
                notifyDataSetChanged();
                lvSwipe.closeOpenedItems();
                CzingDBDAO.deleteRecentById(msg.getFrom());
            }
        });
        holder.tvTime.setText(TimeUtils.getDateTime(msg.getReceiveTime()));
        // Avatar choice falls through in order: the avatar string through the image cache, then a
        // positive resource id, then a person icon for Message.Type.chat and a group icon for any
        // other type.
        if (msg.getAvatar() != null) {
            ImageCacheManager.getInstance().setBitmap2View(msg.getAvatar(), holder.ivHead);
        } else {
            if (msg.getAvatarId() > 0) {
                holder.ivHead.setImageResource(msg.getAvatarId());
            } else {
                if (msg.getType() == Message.Type.chat) {
                    holder.ivHead.setImageResource(R.drawable.icon_personinfo_g);
                } else {
                    holder.ivHead.setImageResource(R.drawable.icon_groupinfo_g);
                }
            }
        }
        int countNum = msg.getMessageNum();
        // A count of zero hides the badge; a count of 3 shows "3" and makes the badge visible
        // again on a recycled row that had hidden it.
        if (countNum == 0) {
            holder.tvNum.setVisibility(View.GONE);
        } else {
            holder.tvNum.setText(msg.getMessageNum() + "");
            holder.tvNum.setVisibility(View.VISIBLE);
        }
        
        // The nickname fallback is written back into the bean, and an empty resource takes that
        // nickname so the preview has a label before the colon.
        msg.setFromNick(checkNick(msg));
        if (msg.getResouce() == null || msg.getResouce().equals("")) {
          msg.setResouce(msg.getFromNick());
        }
        holder.tvName.setText(msg.getFromNick());
        // For extType 0 the preview goes through FaceConversionUtil, with the recent_emotion_size
        // dimension as the image size; any other type shows the raw text.
        if (msg.getExtType() == 0) {
          int recentEmotion = (int) (context.getResources().getDimension(
              R.dimen.recent_emotion_size));
          SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
              context, msg.getResouce() + " : " + msg.getMessage(), recentEmotion, 40);
          holder.tvMsg.setText(spannableString);
        } else {
          holder.tvMsg.setText(msg.getResouce() + " : " + msg.getMessage());
        }
        return convertView;
    }

    private final class ViewHolder {
        public ImageView ivHead;
        public Button btnDelete;
        public TextView tvTime;
        public TextView tvNum;
        public TextView tvName;
        public TextView tvMsg;
    }

    public List<CzingMessageBean> getDataList() {
        return dataList;
    }
    
    /**
     * Returns fromNick if it is not empty, else the local part of from, else ""; for example
     * fromNick null and from "bob@host" give "bob".
     */
    public String checkNick(CzingMessageBean cmb) {
        if (cmb.getFromNick() != null && !cmb.getFromNick().equals("")) {
            return cmb.getFromNick();
        } else {
            if (cmb.getFrom() != null && !cmb.getFrom().equals("")) {
                return StringUtils.parseName(cmb.getFrom());
            } else {
                return "";
            }
        }
    }
}
