/*
 * Lets the user walk the external storage tree in a list and returns the chosen file. showDir
 * rebuilds entries and the adapter rows together, so row n always matches entries.get(n).
 * onListItemClick relies on that match to either open a folder or finish with RESULT_OK.
 */
package com.melvelio.mobile.file;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eltelix.mianyang.eduparent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择文件：逐级浏览存储卡，选中的文件以 file:// 地址（getData）交回
 */
public class FileChooserActivity extends ListActivity {

	private List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDir(Environment.getExternalStorageDirectory());
	}

	/**
	 * 列出目录：上一级、子目录、文件，各按名称排序
	 */
	private void showDir(File dir) {
		setTitle(dir.getAbsolutePath());
		entries.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The storage root has no parent, so it gets no ".." row.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			rows.add(row(R.drawable.ic_folder, ".."));
		}
		File[] files = dir.listFiles();
		// listFiles returns null for a folder it cannot read; the empty array then leaves only the
		// parent row.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		// Pass 0 adds folders and pass 1 adds files, so folders come first and each group keeps
		// the sorted order; hidden entries are skipped in both passes.
		for (int pass = 0; pass < 2; pass++) {
			for (File f : files) {
				if (f.isDirectory() == (pass == 0) && !f.isHidden()) {
					entries.add(f);
					rows.add(row(f.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file, f.getName()));
				}
			}
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.picker_entry, new String[] { "icon", "name" },
				new int[] { R.id.icon, R.id.name }));
	}

	private Map<String, Object> row(int icon, String name) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("icon", icon);
		row.put("name", name);
		return row;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = entries.get(position);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}
}
