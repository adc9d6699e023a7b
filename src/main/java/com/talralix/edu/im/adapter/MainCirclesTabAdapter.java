/*
 * Feeds an expandable list whose headers are the keys of a map and whose child rows are each key's
 * GroupsBean list, showing the group's name and logo. The keys are copied into an array when the
 * map is given, and group positions index that array. When the map's keys change, setMap must be
 * called again before the list is refreshed. Tapping a child row builds a MemberBean from the
 * group's name and a chat-room address made from its type and id, opens ChatActivity with it, and
 * stores the address in MainActivity.selectedId.
 */
package com.talralix.edu.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.MemberBean;

import java.util.List;
import java.util.Map;

public class MainCirclesTabAdapter extends BaseExpandableListAdapter {

    private Map<String, List<GroupsBean>> map;
    /**
     * Map keys in the key set's iteration order at the moment the map was set; group positions are
     * indexes into this array.
     */
    private Object[] group;
    private Context context;
    private LayoutInflater lInflater;
    private Handler handler = new Handler();

    public MainCirclesTabAdapter(Context mcontext,
            Map<String, List<GroupsBean>> mmap) {
        context = mcontext;
        lInflater = LayoutInflater.from(mcontext);
        map = mmap;
        // Copying the keys fixes the order the groups are shown in, and that order changes only
        // when setMap runs.
        group = mmap.keySet().toArray();
    }

    public void setMap(Map<String, List<GroupsBean>> map) {
        this.map = map;
        group = map.keySet().toArray();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the position to a key through getGroup and then indexes that key's list, so
        // childPosition must be below getChildrenCount for the same group.
        return map.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions inside their group, so the same id appears in every group.
        return childPosition;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list offers no recycled view; the holder kept as the
        // plain tag saves the findViewById lookups on reuse.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.main_groups_list_item, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView)convertView.findViewById(R.id.group_item_iv);
            holder.tvName = (TextView)convertView.findViewById(R.id.group_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupsBean bean = (GroupsBean) getChild(groupPosition, childPosition);
        String name = bean.getName();
        holder.tvName.setText(name);
        String icon = bean.getLogo();
        // With no logo the row gets the layout's default logo, not what a recycled row showed last.
        if (icon != null) {
            ImageCacheManager.getInstance().setBitmap2View(icon, holder.ivHead);
        } else {
            holder.ivHead.setImageResource(R.drawable.icon_groupinfo_g);
        }
        // The bean goes under a separate tag key because the plain tag already holds the holder,
        // and the click listener reads the row's current bean from here.
        convertView.setTag(R.id.ll_group_item, bean);
        // A new listener is set on every bind and replaces the one from the row's earlier use.
        convertView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GroupsBean gb = (GroupsBean) v.getTag(R.id.ll_group_item);
                Intent i = new Intent();
                MemberBean bean = new MemberBean();
                String xid;
                // Type "0" and every other type get different room prefixes; getType() must not be
                // null, since equals is called on it.
                if (gb.getType().equals("0")) {
                    xid = "bj_" + gb.getId() + "@conference.smartct.cn";  
                } else {
                    xid = "qz_" + gb.getId() + "@conference.smartct.cn";
                }
                bean.setuName(gb.getName());
                bean.setXid(xid);
                // ChatActivity gets type 0 and a bean whose xid is the room address and whose user
                // name is the group name.
                i.putExtra("type", 0);
                i.setClass(context, ChatActivity.class);
                i.putExtra("memberBean", bean);
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                MainActivity.selectedId = xid;
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return map.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the map key itself, and getGroupView shows it through toString.
        return group[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return map.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder gHolder;
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.tab_friends_group_item, null);
            gHolder = new ViewGroupHolder();
            gHolder.tvName = (TextView) convertView.findViewById(R.id.tab_friends_group_name_tv);
            convertView.setTag(gHolder);
        } else {
            gHolder = (ViewGroupHolder) convertView.getTag();
        }
        gHolder.tvName.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setChildViewListener(View itemView, final GroupsBean mb) {
        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
    
    private final class ViewGroupHolder {
        public TextView tvName;
    }
    
    /**
     * Caches a child row's views; ViewGroupHolder does the same for header rows.
     */
    private final class ViewHolder {
        public ImageView ivHead;
        public TextView tvName;
    }
}
