/*
 * Builds and immediately shows a dialog listing the word containers of WordManager's container
 * manager, with radio buttons when first-button text is given and check images otherwise. All the
 * work happens in the constructors: they inflate the layout, attach FolderListAdapter, then create
 * and show the dialog. Each row uses this popup as its click listener, so a tap stores the row
 * position in selectedFolderId and tempSelectedFolderId and redraws the list. OK passes
 * tempSelectedFolderId to onFolderSelect unless it is -1, and the optional first button calls
 * onFolderSelectOkButtonClick.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class FolderSelectPopup implements View.OnClickListener {
	public static interface OnFolderSelectListener
	{
        void onFolderSelect(int index);
        void onFolderSelectOkButtonClick();
	}
	private WordContainerManager manager;
	private AlertDialog dlg;
	private OnFolderSelectListener listener;
	private boolean useRadioButton;
	private Context context;
	private FolderListAdapter folderListAdapter;
	/**
	 * Static, so the selection is shared by every popup and outlives it; each constructor
	 * overwrites it with its folderId argument, or -1 when no folder is listed at that index.
	 */
	private static int selectedFolderId;
	private AlertDialog.Builder alertBuilder;
	/**
	 * Per-popup copy of the selection; the OK handler reports it.
	 */
	private int tempSelectedFolderId;
	/**
	 * 0 by default; the six-argument constructor sets it only after the delegated constructor has
	 * already shown the dialog.
	 */
	private int selectMode = 0;

	public FolderSelectPopup(Context context, String strTitle, OnFolderSelectListener listener)
	{
		this(context, strTitle, R.drawable.icon_move, listener);
	}

	public FolderSelectPopup(final Context context, String strTitle, String strFirstButtonText, int iIconId, OnFolderSelectListener listener, int folderId) {
		this.context = context;
		this.listener = listener;
		// Example: with 3 containers, folderId 5 becomes -1 and folderId 1 is kept; negative
		// values pass unchanged.
		selectedFolderId = folderId < WordContainerManager.getInstance().getCount() ? folderId : -1;
		this.tempSelectedFolderId = selectedFolderId;
		
		manager = WordManager.instance().getWordContainerManager();

		// Every shorter constructor passes null, so those popups use check images and have no
		// first button.
		this.useRadioButton = strFirstButtonText != null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout;
		if (strFirstButtonText != null)
		{
			layout = inflater.inflate(R.layout.dialog_select_folder_with_ok, null);
			// For the autocopy title the cancel button is hidden, leaving only the custom first
			// button.
			if(strTitle.equals(context.getString(R.string.autocopy))){
				View btnCancel = layout.findViewById(R.id.btn_cancel);
				btnCancel.setVisibility(View.GONE);
			}
			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			btnOk.setText(strFirstButtonText);
			
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FolderSelectPopup.this.listener.onFolderSelectOkButtonClick();
					dlg.dismiss();
				}
			});
		}
		else
			layout = inflater.inflate(R.layout.dialog_select_folder, null);
		final String title = strTitle;
		
		ListView lv = (ListView) layout.findViewById(R.id.listView1);
        folderListAdapter = new FolderListAdapter(context);
		lv.setAdapter(folderListAdapter);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// The themed constructor is used only from API 14 up.
			alertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}else{
			alertBuilder =  new AlertDialog.Builder(context);
		}
		
		alertBuilder.setView(layout);
        alertBuilder.setTitle(title);
        alertBuilder.setIcon(iIconId);
		
        // Cancel only dismisses; the listener is not called.
        alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog,int which) {
	    		dlg.dismiss();
	    	}
	    });
        alertBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog,int which) {
	    		
	    		int folderIndex = 0;
	    		
	    		if(title.equals(context.getString(R.string.autocopy))){
	    			folderIndex = manager.getIndexOfWordConById(selectedFolderId);
	    		}else{
	    			if(selectMode == 1){
	    				folderIndex = Utils.getCopyFolderId(context);    				
	    			}else if(selectMode == 2){
	    				folderIndex = Utils.getMoveFolderId(context);
	    			}
	    		}

	    		// Either way folderIndex ends equal to tempSelectedFolderId: the row last clicked,
	    		// or the folderId passed in if no row was clicked (-1 if it is past the list).
	    		if(tempSelectedFolderId != folderIndex){ 
	    			folderIndex = tempSelectedFolderId;
	    		}
	    		
	    		// On -1 the listener is not called; the dialog closes with nothing chosen.
	    		if(folderIndex != -1)
	    		{
	    			FolderSelectPopup.this.listener.onFolderSelect(folderIndex);
	    			dlg.dismiss();
	    		}
	    	}
	    });
	    dlg = alertBuilder.create();
			
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				dlg.dismiss();
		    }
		});	
	    dlg.show();
	}
	
	public FolderSelectPopup(Context context, String strTitle, int iIconId, OnFolderSelectListener listener)
	{
		this(context, strTitle, null, iIconId, listener, 0);
	}
	public FolderSelectPopup(Context context, String strTitle, int iIconId, OnFolderSelectListener listener, int folderId)
	{
		this(context, strTitle, null, iIconId, listener, folderId);
	}
	public FolderSelectPopup(Context context, String strTitle, int iIconId, OnFolderSelectListener listener, int folderId, int mode)
	{
		this(context, strTitle, null, iIconId, listener, folderId);
		selectMode = mode;
	}
	
	class ViewHolder {
		public TextView tvTitle;
		public ImageView ivCheck;
		public RadioButton rbCheck;
		/**
		 * -1 until the row is first bound, so the first getView always fills in the title.
		 */
		public int position = -1;
	}
	
	class FolderListAdapter extends ArrayAdapter<WordContainer> {
		LayoutInflater inflater;

		public FolderListAdapter(Context context) {
			// Backed by manager.getList(); the context must be an Activity for the cast to
			// succeed.
			super(context, R.layout.item_folder_checked, manager.getList());
			inflater = ((Activity) context).getLayoutInflater();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
			    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    
			    if (useRadioButton)
			    	convertView = inflater.inflate(R.layout.item_folder_radio, null);
			    else
			    	convertView = inflater.inflate(R.layout.item_folder_checked, null);
			    
			    ViewHolder holder = new ViewHolder();
		    	holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				if (useRadioButton)
					holder.rbCheck = (RadioButton) convertView.findViewById(R.id.rbFolderCheck);
				else
					holder.ivCheck = (ImageView) convertView.findViewById(R.id.folderCheck);
				
				convertView.setTag(holder);
				
				// Row taps reach the popup's onClick, which reads the position from the row's
				// ViewHolder.
				convertView.setOnClickListener(FolderSelectPopup.this);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Title text is refreshed only when a recycled row is bound to a different position.
			if (holder.position != position ) {
				WordContainer con = manager.getWordContainerAt(position);
				holder.tvTitle.setText(con.getDisplayTitle());
				if (useRadioButton)
				{
					holder.rbCheck.setChecked(selectedFolderId == con.id);
					holder.position = position;

				}
				holder.position = position;
			}
			
			if (useRadioButton)
			{
				// This position test sets the final radio state, overriding the id test above:
				// with selectedFolderId 2, only row 2 is checked.
				if (selectedFolderId == position)
				{
					holder.rbCheck.setChecked(true);
					holder.position = position;
				}
				else
					holder.rbCheck.setChecked(false);
			}
			else
            {
                boolean isSelected;
                // Mode 0 marks the manager's active container, e.g. active index 1 checks row 1
                // whatever was tapped; other modes mark the tapped row.
                if(selectMode == 0){
                    isSelected = manager.getActiveWordContainerIndex() == position;
                }else{
                    isSelected = selectedFolderId == position;
                }
                holder.ivCheck.setSelected(isSelected);
            }
			return convertView;
		}

	}

	@Override
	public void onClick(View view) {
		// Stores the list position, not the container id, so OK reports an index into the list.
		selectedFolderId = ((ViewHolder) view.getTag()).position;
		tempSelectedFolderId = selectedFolderId;
		if (useRadioButton)
		{
			((ViewHolder) view.getTag()).rbCheck.setChecked(true);
		}
		else
		{
			((ViewHolder) view.getTag()).ivCheck.setSelected(true);
		}
		// Redraws every row so that rows no longer selected lose their check.
		folderListAdapter.notifyDataSetChanged();
	}
}
