package com.talralix.edu.im;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.adapter.SearchFriendsAdapter;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.data.SnsService;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.StringUtils;
import com.talralix.edu.im.ui.BorderScrollView;
import com.talralix.edu.im.ui.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyword search for members, loaded a page of 20 at a time into a list that grows as the user
 * scrolls.
 */
public class SearchFriendActivity extends Activity{
	private int limit = 20;
	private int totalPages = 1;
	private int currentPage=1;
	/** Counts the searches; a task of an earlier search is stale. */
	private int searches;
	private Context context;
	private SearchFriendsAdapter searchFriendsAdapter;
	private String keyword;
	/**loadingView **/
	private View progressView;
	/**搜索条件**/
	private EditText searchEt;
	/**搜索按钮**/
	private View searchBtn;
	private LoadMoreListView loadMoreListView;
	private LinearLayout searchResultContainer;
	private BorderScrollView borderScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_search_activity);
		context = getApplicationContext();
		searchBtn = findViewById(R.id.search_btn);
		searchEt = (EditText) findViewById(R.id.search_panel_search_et);
		searchBtn.setOnClickListener(onClickListener);
		progressView = findViewById(R.id.progress_wheel);
		loadMoreListView = (LoadMoreListView)findViewById(R.id.scroll_view);
		loadMoreListView.setOnLoadMoreListener(onLoadMoreListener);
		searchFriendsAdapter = new SearchFriendsAdapter(context, list);
		loadMoreListView.setAdapter(searchFriendsAdapter);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {

			case R.id.search_btn:
				String input = searchEt.getText().toString();
				if (StringUtils.isEmpty(input)) {
					Toast.makeText(context, "输入信息不能为空",1000).show();
				} else {
					// A new search resets paging and empties the shared list before the first page
					// is requested, so results from an earlier keyword are not mixed in.
					searches++;
					totalPages = 1;
					currentPage = 1;
					keyword = input;
					list.clear();
					searchFriendsAdapter.notifyDataSetChanged();
					loadMoreListView.onLoadMoreComplete();
					loadMoreListView.setIsEnable(true);
					new SearchTask(true , currentPage).execute(input);
				}
				break;
			}
		}
	};
	/**
	 * Shared by the adapter and every search task; it is only changed on the UI thread, in the
	 * click handler and in onPostExecute.
	 */
	private List<MemberBean> list=new ArrayList<MemberBean>();
	
	class SearchTask extends AsyncTask<String, Void, List<MemberBean>> {
		private boolean isFirst;
		private int page;
		/** Its search, and the paging it leaves: as it found them, unless the server's totals come. */
		private int search = searches, pages = totalPages, nowPage = currentPage;
		public SearchTask( boolean paramIsFirst, int paramPage){
			this.isFirst = paramIsFirst;
			this.page = paramPage;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isFirst) {
				progressView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<MemberBean> doInBackground(String... params) {
			List<MemberBean> list = new ArrayList<MemberBean>();
			String keyword = params[0];
			try {
				// The totals from the server are kept in the task and reach the paging fields in
				// onPostExecute; if obj is null or parsing fails, an empty list comes back and the
				// counters are left as they were.
				JSONObject obj = SnsService.searchFriends(keyword,page,limit,UrlContants.oauthName, UrlContants.oauthPassword);
				if(obj != null){
					pages = obj.getInt("totalPages");
					nowPage = obj.getInt("nowPage");
					genListBeans(list,obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		private void genListBeans(List<MemberBean> list, JSONObject obj) throws JSONException {
			JSONArray array = obj.getJSONArray("data");	
			for(int i=0; i < array.length(); i++){
				JSONObject itemObject = (JSONObject) array.get(i);
				MemberBean bean = new MemberBean();

				String uid = itemObject.getString("uid");
				String uName = itemObject.getString("uname");
				String accountStr = itemObject.getString("account");			
				String avatar = itemObject.getString("avatar_small");
				String realName = itemObject.getString("realname");
				String sex = itemObject.getString("sex");

				bean.setUid(uid);
				bean.setuName(uName);
				bean.setAccount(accountStr);
				// The chat id is built from the account plus a fixed domain suffix.
				bean.setXid(accountStr+"@smartct.cn");
				bean.setAvatar(avatar);
				bean.setSex(sex);
				bean.setRealName(realName);

				list.add(bean);
				Log.v("====getZoneVisitorList====", accountStr);
			}
		}

		@Override
		protected void onPostExecute(List<MemberBean> result) {
			super.onPostExecute(result);
			if (search != searches) {
				return; // a newer search has emptied the list
			}
			totalPages = pages;
			currentPage = nowPage;
			if(isFirst) {
				progressView.setVisibility(View.GONE);
				loadMoreListView.setVisibility(View.VISIBLE);
				findViewById(R.id.search_panel_nodata_tv).setVisibility(result.size() > 0 ? View.GONE : View.VISIBLE);
			}
			// An empty or failed page adds nothing, but still ends the loading state.
			if (result.size() > 0) {
				list.addAll(result);
				searchFriendsAdapter.notifyDataSetChanged();
			}
			loadMoreListView.onLoadMoreComplete();
		}
	}
	
	public LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			Toast.makeText(context, "数据加载中...",2000).show();
			// The next page is asked for; the page counter moves to the server's nowPage only
			// when it comes. For example, with totalPages 3 and currentPage 1, scrolling asks
			// for page 2.
			if (totalPages > currentPage) {
				int nextPage= currentPage + 1;
				new SearchTask(false ,nextPage ).execute(keyword);				
			} else {
				loadMoreListView.onLoadMoreComplete();
				// Once the last page is reached, loading more is turned off until the next
				// search.
				loadMoreListView.setIsEnable(false);
				
			}
		}
	};
	
}
