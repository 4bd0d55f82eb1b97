/*
 * Shows the user's word folders as a list, lets them create folders, import words and open
 * per-folder actions, and starts the folder and study screens. Folders come from WordManager's
 * container manager as a cursor that a CursorAdapter shows; each data change swaps in a fresh
 * cursor through updateFolderList. setup only runs when WordManager has finished loading, so the
 * adapter, manager and broadcast receiver exist only after that. Child screens are started with
 * REQUEST_DATA_CHANGED and reload the list when they return. Local broadcasts carrying a "command"
 * extra switch the mode or reload the list.
 */
package com.belvatix.koreandictionary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.koreandictionary.misc.FileLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class MyFolderActivity extends Activity {
	/**
	 * The current mode drives back navigation. getModeView maps three of the four modes to a view
	 * and has none for WEB.
	 */
	private enum Mode {LIST, EMBED, WEB, FOLDER};
	private Mode mode = Mode.FOLDER;
	private View folderView;
	private View wordListView;
	private View embedDicView;
	private WebView webView;
	private ListView folderListView;
	private Word currWord;
	
	private Point pressPos;
	
	private WordManager manager;
	/**
	 * Extensions that ExtFileFilter matches against lower-cased file names; showSDFiles looks one
	 * up by index.
	 */
	static String exts[] = new String[] {".xls", ".txt"};
	/**
	 * Kept as a field so the file dialog's click callback can turn the clicked row index back into
	 * a File. Its order matches the names shown in that dialog.
	 */
	private File[] extFiles;
	private FolderListAdapter folderAdapter;
	/**
	 * Only the file name is lower-cased before the suffix test, so "WORDS.TXT" matches ".txt"; the
	 * extension it is given must therefore already be lower case.
	 */
	public class ExtFileFilter implements FilenameFilter {
		private String ext;
		public ExtFileFilter(String ext) {
			this.ext = ext;
		}
		public boolean accept(File dir, String name) {
	        return name.toLowerCase().endsWith(ext);
		}
	}
	
	/**
	 * The same separator parses clipboard imports and builds the text for clipboard and email
	 * exports, so exported text can be pasted back in.
	 */
	private static final String DELIMITER = "//";
    /**
     * Values 0 to 2 equal the positions of the three entries in the import menu, so the dialog's
     * item index is switched on directly.
     */
    private static final int FORMAT_STUDYBANK = 0;
    private static final int FORMAT_STUDYBANK_MYWORD = 1;
    private static final int FORMAT_CLIPBOARD = 2;
	private static final int FORMAT_EXCEL = 990;
	private static final int FORMAT_TXT = 991;
    private static final int FORMAT_DAUM_DIC = 992;
    private static final int FORMAT_QUIZLET = 993;
    private static final int FORMAT_HISTORY = 994;
    private static final int FORMAT_FAVORITES = 995;

	@Override
	public void onBackPressed() {
		// Back steps outward one level: EMBED goes to LIST, LIST goes to FOLDER, and from FOLDER
		// the parent activity that hosts this one handles it. WEB does nothing.
		switch(mode) {
		case EMBED:
			setMode(Mode.LIST);
			break;
		case FOLDER:
			getParent().onBackPressed();
			break;
		case LIST:
			setMode(Mode.FOLDER);
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every child screen is started with REQUEST_DATA_CHANGED. A successful return always reloads
		// the folder list, since folders may have been added or changed.
		if(requestCode == WordManager.REQUEST_DATA_CHANGED && resultCode == RESULT_OK) {
			updateFolderList();
			String tag = data.getStringExtra("tag");
			if(tag != null && tag.equals("study")) {
				showStudyPopup();
			}
		}
	}
	
	private View getModeView(Mode mode) {
		switch(mode) {
		case EMBED:
			return embedDicView;
		case LIST:
			return wordListView;
		case FOLDER:
			return folderView;
		default:
			return null;
		}
	}
	/**
	 * Only records the mode; no view's visibility is changed here.
	 */
	private void setMode(Mode mode) {
		this.mode = mode;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_folder);
		
		FileLog.log(this, "MyFolder", "onCreate");
		
		// When the words are not loaded yet, setup is skipped and manager, folderAdapter and the
		// receiver stay unset; onResume and onDestroy check folderAdapter for this reason.
		if(!WordManager.instance().isLoaded()) {
			return;
		}
		setup();
	}
	
	 protected void onResume() {
		super.onResume();
		
		// Without setup (the words were not loaded at create) there is no list to refresh.
		if(folderAdapter != null)
			updateFolderList();
	}
	
	 protected void onDestroy() {
		FileLog.log(this, "MyFolder", "onDestroy");
		 if(folderAdapter != null)
			 folderAdapter.changeCursor(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void setup() {
	    
		manager = WordManager.instance();
		
		
		//////////////////////////////////////////////////folderList start
		folderView = findViewById(R.id.folderViewCon);
		folderListView = (ListView)findViewById(R.id.folderListView);
		
		// The first cursor is set here; every later refresh goes through changeCursor, which
		// closes the one it replaces.
		folderAdapter = new FolderListAdapter(this, manager.getWordContainerManager().getListCursor());
		folderListView.setAdapter(folderAdapter);
        
		// Hidden at first and shown at the end of setup through getModeView(Mode.FOLDER).
		folderView.setVisibility(View.GONE);
		findViewById(R.id.btnImport).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImportMenu();
			}
		});
		
		findViewById(R.id.btnNewFolder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.prompt(MyFolderActivity.this, ResTool.convert(R.string.add_a_folder), null, ResTool.convert(R.string.folder_name), R.drawable.ic_create_new_folder_black_36, new Utils.OnPromptListener() {
					@Override
					public void onPromptOk(String text) {
						// Only an empty name is ignored; a name made of spaces is not trimmed and
						// is accepted.
						if(text.length() > 0) {
							manager.getWordContainerManager().addWordContainer(text);
							folderAdapter.changeCursor(manager.getWordContainerManager().getListCursor());
						}
					}
					@Override
					public void onPromptCancel() {}
				});
				
			}
		});
		////////////////////////////////////////////////////// folderList end
		
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.belvatix.wordBook.appMessage"));
		
		mode = Mode.FOLDER;
		this.getModeView(mode).setVisibility(View.VISIBLE);

	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      	// "changedic" returns early outside LIST mode and does nothing more inside it.
	      	// "retabclick" and "notiChangeFolderList" change the mode or reload the list. Any
	      	// other command is ignored.
	      	String action = intent.getStringExtra("command");
	    	if(action.equals("changedic"))
	    	{
	    		if(mode != Mode.LIST) {
	    			return;
	    		}
	    	}
	    	else if(action.equals("retabclick"))
	    	{
	    		// A repeated tab click returns to the folder view only when the current tab index
	    		// is 3, the folders tab.
	    		if(WordManager.instance().currentTabIndex == 3)
	    			setMode(Mode.FOLDER);
	    	}
	    	else if(action.equals("notiChangeFolderList")) {
	    		Utils.log("change command=" + action);
	    		updateFolderList();
	    	}
	
	    }
	};
	
	private void showClipboardImportPopup() {
		// promptView returns the dialog's view. Its content field is looked up so it can be filled
		// with the whole clipboard text once the dialog exists.
		TextView tfContent = (TextView)Utils.promptView(this, "붙여넣기", R.drawable.ic_move_to_inbox_black_36, R.layout.dialog_import_clipboard, new Utils.OnPromptViewListener() {
			public void onPromptOk(View dialogView) {
        		EditText tfBookName = (EditText)dialogView.findViewById(R.id.tfBookName);
        		EditText tfContent = (EditText)dialogView.findViewById(R.id.tfContent);
        		String bookNoti = "";
        		String name = tfBookName.getText().toString().trim();
        		if(name.length() == 0) {
        			bookNoti = "폴더 이름을 입력하세요.";
        			Utils.toast(MyFolderActivity.this, bookNoti);
        			return; // 이름 한 번 더 입력받게
        		}

        		String content = tfContent.getText().toString();
        		// The pasted text is split into words on "//". An empty result stops before a
        		// folder is created, so an empty folder is never added this way.
        		ArrayList<Word> words = DataUtils.getRawTextWords(content, DELIMITER);
        		if(words.size() == 0) {
        			Utils.toast(MyFolderActivity.this, "단어가 없습니다.");
        			return;
        		}

        		// 폴더 추가
        		WordContainer con = WordManager.instance().getWordContainerManager().addWordContainer(name);
        		con.open();
				con.addWords(words);
        		con.close();
				updateFolderList();
			}
			@Override
			public void onPromptCancel() {
			}
		}).findViewById(R.id.tfContent);
		tfContent.setText(Utils.getClipboardTextAll(this));
	}
	
	/**
	 * Only external storage write access is required; checkCallingOrSelfPermission also counts
	 * permissions held by a calling process.
	 */
	private boolean hasPermissions() {
		String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String p : permissions) {
            if (checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
	}
    private void showImportMenu()
    {
    	// Without the permission the permission screen opens and the import stops; the user must
    	// press import again afterwards.
    	if (!hasPermissions()) {
			startActivity(new Intent(getApplicationContext(), PermissionActivity.class));
    		return;
		}

    	if(DataUtils.isSDCardExists() == false)
    	{
    		Utils.toast(this, ResTool.convert(R.string.need_sdcard_to_import));
    		return;
    	}
    	
    	// Three labels built from the import template, in the order that matches FORMAT_STUDYBANK,
    	// FORMAT_STUDYBANK_MYWORD and FORMAT_CLIPBOARD.
    	String[] items = ResTool.convert2(new int[]{R.string.study_bank, R.string.study_bank_my, R.string.clipboard} ,ResTool.convert(R.string.import_data_template));

        AlertDialog.Builder builder;
		// The holo light dialog theme constructor exists from API 14; earlier versions fall back
		// to the default builder.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(this);
		}
    	
        builder.setIcon(R.drawable.ic_move_to_inbox_black_36);
        builder.setTitle(ResTool.convert(R.string.import_data) + " /UniDict/");
        builder.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	// Both study bank choices open the same screen and differ only in the "mode" extra
            	// (0 or 1). Their results come back through onActivityResult.
            	switch(item) {
            	case FORMAT_STUDYBANK: {
    		        Intent intent = new Intent(MyFolderActivity.this, StudyBankActivity.class).putExtra("mode", 0);
    		        startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
    		        break; }
            	case FORMAT_STUDYBANK_MYWORD: {
    		        Intent intent = new Intent(MyFolderActivity.this, StudyBankActivity.class).putExtra("mode", 1);
    		        startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
    		        break; }

            	case FORMAT_EXCEL:
            	case FORMAT_TXT:
    					showSDFiles(item);
    					break;
            	case FORMAT_CLIPBOARD :
            		showClipboardImportPopup();
    		        break;
            	case FORMAT_DAUM_DIC:
            		break;
            	case FORMAT_QUIZLET : {
    		        Intent intent = new Intent(MyFolderActivity.this, QuizletActivity.class);
    		        startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
    		        break;
    		        }
            	case FORMAT_HISTORY :
    		        WordManager.instance().getWordContainerManager().addHistory();
    		        updateFolderList();
    		        break;
            	case FORMAT_FAVORITES :
    		        WordManager.instance().getWordContainerManager().addFavorites();
    		        updateFolderList();
    		        break;
            	}
                // Every choice closes the menu, including ones that open another dialog or screen.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        builder.show();
    }
	private void showSDFiles(final int format) {
    	// sdcard 의 UniDict 폴더 리스트를 가져온다.
		File file = new File(DataUtils.getSDCardUploadPath());
        // listFiles returns null when the folder is missing or cannot be read, so null and an
        // empty result both end in the same toast.
        extFiles = file.listFiles(new ExtFileFilter(exts[format]));
        if(extFiles == null || extFiles.length == 0) {
        	Utils.toast(this, Utils.resourceString(this, R.string.no_file_exists));
        	return;
        }
		// File names are collected in the same order as extFiles, so a dialog row index addresses
		// the matching file.
		String[] fileNames = new String[extFiles.length];
        int index = 0;
        int len=extFiles.length;
        for(int i=0; i<len; i++) {
        	fileNames[index] = extFiles[i].getName();
        	index++;
        }
        
		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(this);
		}

        builder.setIcon(R.drawable.ic_move_to_inbox_black_36);
        builder.setTitle(Utils.resourceString(this, R.string.import_data) + "/UniDict/");
        builder.setAdapter(new CustomAlertDialogListAdapter(this, fileNames), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	File file = extFiles[item];
            	String name = file.getName();
            	// Strips the extension to form the folder name, e.g. "lesson1.txt" becomes
            	// "lesson1". The filter guarantees a suffix beginning with a dot, so lastIndexOf
            	// finds one.
            	name = name.substring(0, file.getName().lastIndexOf("."));
            	boolean success = false;
            	
            	switch(format) {
            	case FORMAT_EXCEL:
            		// 엑셀 파일 임포트
            		success = DataUtils.importExcel(file, name, -1L);
            		break;
            	case FORMAT_TXT:
            		// 텍스트 파일 임포트
            		success = DataUtils.importTXT(file, name, -1L);
            		break;
            	}
            	// The list is reloaded only when the import reports success.
            	if(success) {
            		updateFolderList();
            	}
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        builder.show();
        
    } 
	
	/**
	 * Requires setup to have run, since manager and folderAdapter are set there. changeCursor
	 * closes the previous cursor.
	 */
	private void updateFolderList() {
		folderAdapter.changeCursor(manager.getWordContainerManager().getListCursor());
	}
	
	private void showStudyPopup() {
		folderAdapter.showStudyPopup();
	}
	
	/**
	 * Each row shows cursor column 1 as the title and column 3 as the word count. The row's tag is
	 * its cursor position, and getWordContainerAt resolves that position, so the cursor must list
	 * folders in the manager's order.
	 */
	class FolderListAdapter extends CursorAdapter implements View.OnClickListener {
		/**
		 * Tags set on each row's two buttons in bindView and read back in
		 * OptionClickListener.onClick to tell them apart.
		 */
		private static final int TAG_SETTINGS = 0;
		private static final int TAG_STUDY = 1;
    	private static final int TAG_QUIZ_CONTEST = 2;
		
		/**
		 * A single listener serves every row and the study popup, keeping the selected container
		 * in its con field.
		 */
		private OptionClickListener optionClickListener = new OptionClickListener();
		
		public FolderListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}
		

		/**
		 * Handles taps on a row's settings and study buttons and the study mode picked in
		 * IconAlertDialog, all acting on the stored con.
		 */
		class OptionClickListener implements View.OnClickListener, IconAlertDialog.IconAlertDialogCallback {
			/**
			 * These constants equal item positions in the list that showMenu builds.
			 */
			private static final int CHANGE_NAME = 0;
			private static final int REMOVE = 1;
			private static final int MOVE_TO_TOP = 2;
			private static final int MOVE_UP = 3;
			private static final int MOVE_DOWN = 4;
			private static final int EXPORT_EXCEL = 5;
			private static final int EXPORT_TEXT = 6;
			private static final int EXPORT_CLIPBOARD = 7;
			private static final int EXPORT_EMAIL = 8;
			
			private WordContainer con;
			
			/**
			 * 공부하기 팝업
			 */
			@Override
			public void onAlertDialogSelected(IconAlertDialog dialog, int which) {
				// 팝업에서 학습모드 선택하였을 때
	            manager.getWordContainerManager().setActiveWordContainer(con);
	            // The container is made active before the study screen starts, so that screen can
	            // read it. Here it is also opened.
	            con.open();
	            
	            // The picked dialog index selects the study screen class from studyClasses, so it
	            // must line up with studyItemResources and studyIcons.
	            Intent intent = new Intent(MyFolderActivity.this, MyFolderViewActivity.studyClasses[which]);
	            
                startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
            	
			}
			
			@Override
			public void onClick(View v) {
				// The button's parent is the row view, whose tag bindView set to the cursor
				// position. This requires the buttons to be direct children of the row.
				int position = (Integer)((View)v.getParent()).getTag();
				// The chosen container is kept in a field because the menu, rename, delete and
				// study callbacks all run later and act on this same folder. It refers to the
				// folder of the last button pressed, in any row, or to the active folder once the
				// study popup reopens.
				con = manager.getWordContainerManager().getWordContainerAt(position);

				int tag = (Integer)v.getTag();
				switch(tag) {
				case TAG_SETTINGS: // 폴더 세팅
					showMenu();
					break;
				case TAG_STUDY:
					final Activity activity = MyFolderActivity.this;
					// Passing this listener means the picked mode arrives in onAlertDialogSelected
					// with the same con.
					new IconAlertDialog().show(activity, Utils.resourceString(activity, R.string.study), R.drawable.icon_study, MyFolderViewActivity.studyItemResources, MyFolderViewActivity.studyIcons, this);
					break;
				}
			}
			
			private void showChangeNamePopup() {
				// The prompt starts filled with the folder's current title. An empty reply leaves
				// the title unchanged.
				Utils.prompt(MyFolderActivity.this, Utils.resourceString(MyFolderActivity.this, R.string.rename), con.title, null, R.drawable.ic_folder_black_36, new Utils.OnPromptListener() {
					@Override
					public void onPromptOk(String text) {
						if(text.length() > 0) {
							manager.getWordContainerManager().updateTitle(con, text);
							updateFolderList();
						}
					}
					@Override
					public void onPromptCancel() {}
				});
			}
			private void toastMoveLocation() {
				// Shows the new 1-based position, e.g. a folder moved to index 0 of 5 gives "1/5"
				// followed by the moved message.
				Utils.toast(MyFolderActivity.this, (manager.getWordContainerManager().getIndexOfWordContainer(con) + 1) + "/" + manager.getWordContainerManager().getCount() + " " + Utils.resourceString(MyFolderActivity.this, R.string.folder_moved));
			}
			private void showMenu() {
				getString(R.string.export_data_template);
				String[] menuItems = new String[] {getString(R.string.rename), getString(R.string.delete), getString(R.string.move_to_top), getString(R.string.move_up), getString(R.string.move_down)};

				AlertDialog.Builder builder;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					builder = new AlertDialog.Builder(MyFolderActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
				}else{
					builder = new AlertDialog.Builder(MyFolderActivity.this);
				}

				builder.setIcon(R.drawable.ic_folder_black_36);
				builder.setTitle(con.getDisplayTitle());
				// No listener is given to the adapter here. Item clicks are handled by the list
				// view listener set after show, which decides for itself whether to close the
				// dialog.
				builder.setAdapter(new CustomAlertDialogListAdapter(MyFolderActivity.this, menuItems), null);
				builder.setCancelable(true);
				builder.setNegativeButton(Utils.resourceString(MyFolderActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
                });
				final AlertDialog dialog = builder.show();
				// The list view is available once the dialog has been shown, which is why the
				// listener is attached only after builder.show().
				dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						boolean dismiss = true;
						WordManager manager = WordManager.instance();
						switch(position) {
						case CHANGE_NAME:
							showChangeNamePopup();
							break;
						case REMOVE: 
							Utils.confirm(MyFolderActivity.this, con.title, ResTool.convert(R.string.delete), R.drawable.icon_delete, new Utils.OnConfirmListener() {
								@Override
								public void onConfirm(boolean yes) {
									if(!yes) return;

									// A false result means the manager refused the removal; the
									// toast shows the must_have_folder message and the list is
									// left as it was.
									if(manager.getWordContainerManager().removeWordContainer(con)) { // 삭제 완료
										updateFolderList();
									} else {
										Utils.toast(MyFolderActivity.this, Utils.resourceString(MyFolderActivity.this, R.string.must_have_folder));
									}
								}
							});
							break;
						case MOVE_TO_TOP:
							manager.getWordContainerManager().moveToTop(con);
							updateFolderList();
							toastMoveLocation();
							// The menu stays open after a move so the user can keep moving the
							// same folder, seeing the new position each time.
							dismiss = false;
							break;
						case MOVE_UP:
							manager.getWordContainerManager().moveUp(con);
							updateFolderList();
							toastMoveLocation();
							dismiss = false;
							break;
						case MOVE_DOWN:
							manager.getWordContainerManager().moveDown(con);
							updateFolderList();
							toastMoveLocation();
							dismiss = false;
							break;
						case EXPORT_EXCEL:
							{
								// The file name comes from the folder title through fixFileName
								// plus an extension; DataUtils.save receives 0 for the spreadsheet
								// form and 1 for text.
								String name = DataUtils.fixFileName(con.title) + ".xls";
								DataUtils.save(MyFolderActivity.this, con, name, 0, false);
								break;
							}
						case EXPORT_TEXT:
							{
								String name = DataUtils.fixFileName(con.title) + ".txt";
								DataUtils.save(MyFolderActivity.this, con, name, 1, false);
								break;
							}
						case EXPORT_CLIPBOARD:
							copyToClipboard(con);
							break;
						case EXPORT_EMAIL:
							sendToEmail(con);
							break;
						}
						if(dismiss)
							dialog.dismiss();
					}
				});
			}
		}
		
		/**
		 * onActivityResult calls it when a child returns the tag "study", which reopens the popup
		 * for the active folder, the one just studied.
		 */
		public void showStudyPopup() {
            
			optionClickListener.con = manager.getWordContainerManager().getActiveWordContainer();
			IconAlertDialog dialog = new IconAlertDialog();
            
            final Activity activity = MyFolderActivity.this;
            dialog.show(activity, Utils.resourceString(activity, R.string.study), R.drawable.icon_study, MyFolderViewActivity.studyItemResources, MyFolderViewActivity.studyIcons, optionClickListener);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Click listeners are set once per new view, while tags are reset in bindView, because
			// rows are reused for other cursor positions.
			View v = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
			v.setOnClickListener(this);
			return v;
			
		}

		@Override
		public void onClick(View v) {
			// The row tag is the cursor position set in bindView. The folder at that index becomes
			// active before its word screen opens.
			int position = (Integer) v.getTag();
    		WordContainer con = WordContainerManager.getInstance().getWordContainerAt(position);
    		
    		WordContainerManager.getInstance().setActiveWordContainer(con);
    		Intent intent = new Intent(MyFolderActivity.this, MyFolderViewActivity.class);
    		
            startActivityForResult(intent, WordManager.REQUEST_DATA_CHANGED);
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {
	        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
	        TextView tvCount = (TextView) v.findViewById(R.id.tvCount);
	        
	        tvTitle.setText(cursor.getString(1));
	        // The count is shown in parentheses, e.g. a folder of 42 words shows "(42)".
	        tvCount.setText("(" + cursor.getLong(3) + ")");
			
	        int position = cursor.getPosition();
	        // Tagging on every bind keeps a reused row's tag equal to the cursor position it
	        // currently shows.
	        v.setTag(position);
	        
			View btnSettings = v.findViewById(R.id.btnSettings);
			View btnStudy = v.findViewById(R.id.btnStudy);
			
			btnSettings.setTag(TAG_SETTINGS);
			btnStudy.setTag(TAG_STUDY);
			
			btnSettings.setOnClickListener(optionClickListener);
			btnStudy.setOnClickListener(optionClickListener);
		}
    	}

	
	private void sendToEmail(WordContainer con) {
		// 이메일로 보내기.
		String str = getTextData(con);
		
		// The mail subject is a fixed prefix plus the folder title, and the body is the same
		// "//"-separated text used for clipboard export.
		DataUtils.sendEmail(this, "유니딕트 단어장 : " + con.getTitle(), str);
	}
	
	private void copyToClipboard(WordContainer con) {
		// 클립보드 복사
		String str = getTextData(con);
		ClipboardManager clipboard;
		
		// The older android.text ClipboardManager is used, which takes plain text through setText.
		clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
		clipboard.setText(str);		
	}
	
	/**
	 * Builds the folder's words as raw text separated by "//", the same form that the clipboard
	 * import parses.
	 */
	public String getTextData(WordContainer con) {
		return DataUtils.getRawText(con, DELIMITER);
	}
	

}
