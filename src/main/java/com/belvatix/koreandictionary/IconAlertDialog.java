package com.belvatix.koreandictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * IconAlertDialog - 아이콘이 포함된 선택 대화상자 클래스
 * 
 * - 각 항목에 아이콘을 표시하는 AlertDialog
 * - 사용자 선택 인터페이스 제공
 * - 콜백을 통한 선택 결과 전달
 * - 커스텀 어댑터로 아이콘과 텍스트 표시
 */
public class IconAlertDialog {
	
	/**
	 * 아이콘이 포함된 ArrayAdapter
	 * 
	 * - 각 항목에 아이콘을 표시하는 커스텀 어댑터
	 * - 텍스트와 이미지를 함께 표시
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
		private List<Integer> images;
	 
		/** List 형태의 이미지로 어댑터 생성 */
		public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
		    // The layout given to super is not used by getView, which inflates item_textview. That
		    // layout must contain a TextView with id android.R.id.text1.
		    super(context, android.R.layout.select_dialog_item, items);
		    this.images = images;
		 }
		
		/** 배열 형태의 이미지로 어댑터 생성 */
		public ArrayAdapterWithIcon(Context context, String[] items, Integer[] imagesArr) {
		    super(context, android.R.layout.select_dialog_item, items);
		    // Icons are matched to items by position, so imagesArr needs at least as many entries
		    // as items.
		    this.images = Arrays.asList(imagesArr);
		 }
	 
		/**
		 * 각 아이템에 이미지 추가 및 텍스트 처리
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A recycled row is reused as is; a new one is inflated only when none is passed.
		    if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		                                  Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.item_textview, null);
		    }

		    TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		 
		    textView.setText(getItem(position));
		 	// Unboxing a null entry here throws NullPointerException.
		 	int iconResId = images.get(position);
		 	textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		    // 8dp is converted to pixels for the screen density, e.g. 16px at density 2.0.
		    textView.setCompoundDrawablePadding(
		            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
		            getContext().getResources().getDisplayMetrics()));
		    return convertView;
		}
	}


	/** IconAlertDialog 선택 결과 콜백 인터페이스 */
	public interface IconAlertDialogCallback {
		void onAlertDialogSelected(IconAlertDialog dlg, int which);
	}

	/**
	 * 아이콘이 포함된 선택 대화상자 표시
	 *
	 * @param ctx 액티비티 컨텍스트
	 * @param title 대화상자 제목
	 * @param iconId 대화상자 기본 아이콘 ID
	 * @param items 항목 리소스 ID 배열
	 * @param icons 항목별 아이콘 ID 배열
	 * @param callback 선택 결과 콜백
	 */
	public void show(Context ctx,
								String title, int iconId, int[] items, Integer[] icons,
							   final IconAlertDialogCallback callback) {
		String[] itemList = Utils.resourceArrayToStringArray(ctx, items);
		ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(ctx, itemList, icons);

		AlertDialog.Builder builder;
		// The themed Builder constructor exists only from API 14; older devices get the default
		// theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
		}
		else {
			builder = new AlertDialog.Builder(ctx);
		}
        builder.setTitle(title)
			.setIcon( iconId )
			.setNegativeButton( ResTool.cancelString(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
			.setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With a null callback, tapping an item leaves the dialog open; only
						// Cancel closes it.
						if (callback != null) {
							dialog.dismiss();
							callback.onAlertDialogSelected(IconAlertDialog.this, which);
						}
					}
				})
			.show();
	}
}
