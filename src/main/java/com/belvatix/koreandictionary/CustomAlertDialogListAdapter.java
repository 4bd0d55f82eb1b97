/*
 * Adapts a list of strings to dialog rows. Each row has a title, an optional subtitle and an
 * optional icon, and the first row can carry a sort-order radio group. Each item is split at its
 * first "|" into title and subtitle. The constructor used decides the extras: an int array turns
 * on per-row icons, and the flag with a WordManager turns on the radio group. The radio group is
 * bound to manager.myFolderAlphabetOrder, reading its value on display and writing the user's
 * choice back. The constructors pass item_textview to the superclass, but getView inflates
 * item_textview2 itself.
 */
package com.belvatix.koreandictionary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

public class CustomAlertDialogListAdapter extends ArrayAdapter<String> {
  /**
   * Drawable resource ids indexed by row position; when set, it needs an entry for every item or
   * getView throws on the missing index.
   */
  private int[] imageItems;
  boolean hasRadioButton;
  /**
   * Overwritten on every getView call, so it holds the group of the row rendered most recently.
   */
  RadioGroup rgSortType;
  private WordManager manager;
  private IWordContainer.SortMode sortMode;

  public CustomAlertDialogListAdapter(Context context, List<String> items) {
    super(context, R.layout.item_textview, items);
  }

  public CustomAlertDialogListAdapter(Context context, String[] items) {
    super(context, R.layout.item_textview, items);
  }

  /**
   * The manager must be non-null when hasRadioButton is true, since row 0 reads and writes its
   * myFolderAlphabetOrder field.
   */
  public CustomAlertDialogListAdapter(Context context, String[] items, boolean hasRadioButton,
      WordManager manager) {
    super(context, R.layout.item_textview, items);
    this.hasRadioButton = hasRadioButton;
    this.manager = manager;
  }

  public CustomAlertDialogListAdapter(Context context, String[] items, int[] images) {
    super(context, R.layout.item_textview, items);
    imageItems = images;
  }

  /**
   * Reuses convertView when one is given, else inflates a new row without a parent. Every field is
   * reset on each call so a recycled row shows nothing left over from its previous item.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = (LayoutInflater) getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.item_textview2, null);
    }
    rgSortType = (RadioGroup) v.findViewById(R.id.rgSortType);

    String item = getItem(position);
    String subText = null;
    // Only the first "|" splits: "a|b|c" gives title "a" and subtitle "b|c", and an item with no
    // "|" keeps the whole text as its title.
    int index = item.indexOf("|");

    // "title|subtitle" items are split into the two text lines
    if (index >= 0) {
      subText = item.substring(index + 1);
      item = item.substring(0, index);
    }

    if (imageItems != null) {
      ((ImageView) v.findViewById(R.id.iconView)).setImageResource(imageItems[position]);
    }

    TextView titleView = (TextView) v.findViewById(android.R.id.text1);
    titleView.setText(item);
    titleView.setTypeface(null, Typeface.NORMAL);

    TextView subTitleView = (TextView) v.findViewById(android.R.id.text2);
    // An empty string, not null, clears a recycled row's old subtitle.
    subTitleView.setText(subText == null ? "" : subText);

    // Only row 0 shows the group; a reused view hides it on other rows. Its check state is read
    // from manager.myFolderAlphabetOrder, and a user change is written back there.
    if (hasRadioButton && position == 0) {
      rgSortType.setVisibility(View.VISIBLE);
      rgSortType.check(
          manager.myFolderAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time);
      rgSortType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
          manager.myFolderAlphabetOrder = checkedId == R.id.btn_sort_by_alphabet;
          sortMode = manager.myFolderAlphabetOrder ? IWordContainer.SortMode.Alphabet
              : IWordContainer.SortMode.Date;
        }
      });
    } else {
      rgSortType.setVisibility(View.GONE);
    }

    return v;
  }
}
