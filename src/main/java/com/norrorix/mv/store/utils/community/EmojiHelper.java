/*
 * Lazily created singleton built on the emoji PNGs in the app's assets. initStaticFaces lists the
 * file names. getPagerCount and viewPagerItem split that list into pages of GridViews that insert
 * codes into an EditText. handler and comentHanlder turn codes in text back into scaled
 * ImageSpans, and comentHanlder also adds clickable spans for @ mentions. Each image is decoded
 * from assets again every time it is used.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.CommonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 社区的表情：表情图片放在assets/face/png/下，文字中写作"[文件名]"（不含.png）。
 * 负责表情面板（每页一个GridView，最后一格为删除）、把文字中的表情换成图片、把@的人名变成可点击
 */
public class EmojiHelper {

	private static final String FACE_DIR = "face/png";
	/**
	 * Matches one bracketed name with no brackets inside it. For example "hi[smile]!" matches
	 * "[smile]", and "[[a]" matches only "[a]".
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static EmojiHelper mIntance;

	public static EmojiHelper getIntance() {
		if (mIntance == null) {
			mIntance = new EmojiHelper();
		}
		return mIntance;
	}

	/**
	 * 所有表情的文件名（按名称排序）；没有表情图片时为空列表
	 */
	public List<String> initStaticFaces(Context context) {
		List<String> faces = new ArrayList<String>();
		try {
			String[] names = context.getAssets().list(FACE_DIR);
			if (names != null) {
				// Sorting fixes the order of the asset listing, so each page and cell holds the
				// same face from run to run.
				Arrays.sort(names);
				faces.addAll(Arrays.asList(names));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return faces;
	}

	/**
	 * 页数：每页columns*rows格，其中一格是删除
	 */
	public int getPagerCount(List<String> faces, int columns, int rows) {
		// One cell on every page is the delete button. Example: 5 columns by 3 rows gives 14 faces
		// per page, so 30 faces need (30+13)/14 = 3 pages. columns*rows must be at least 2, or
		// pageSize becomes zero and the division fails.
		int pageSize = columns * rows - 1;
		return (faces.size() + pageSize - 1) / pageSize;
	}

	/**
	 * 第page页的表情网格；点表情把"[名字]"以图片插入edit的光标处，点删除删掉光标前的一个表情或字
	 */
	public View viewPagerItem(final Context context, int page, List<String> faces, int columns,
			int rows, final EditText edit) {
		int pageSize = columns * rows - 1;
		// Copies this page's slice; page must be below getPagerCount or subList throws. With 14
		// faces per page and 30 faces, page 2 covers indices 28 to 29.
		final List<String> pageFaces = new ArrayList<String>(
				faces.subList(page * pageSize, Math.min((page + 1) * pageSize, faces.size())));
		GridView gridView = new GridView(context);
		gridView.setNumColumns(columns);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new FaceAdapter(context, pageFaces));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the faces are the extra cell that FaceAdapter.getCount adds. On a
				// short last page that cell comes right after the last face, not in the grid's
				// final slot.
				if (position < pageFaces.size()) {
					String code = "[" + faceName(pageFaces.get(position)) + "]";
					// The code goes in already wrapped in its ImageSpan, so the field shows the
					// picture while its text still holds "[name]". When text is selected, the code
					// is inserted at the start of the selection and nothing is replaced.
					edit.getText().insert(edit.getSelectionStart(), handler(context, code, 0));
				} else {
					deleteBeforeCursor(edit);
				}
			}
		});
		return gridView;
	}

	private void deleteBeforeCursor(EditText edit) {
		Editable text = edit.getText();
		int end = edit.getSelectionStart();
		// Nothing is deleted at the start of the text, or when there is no cursor and
		// getSelectionStart returns -1.
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		// If the character before the cursor belongs to an ImageSpan that ends exactly at the
		// cursor, the whole span is removed. For example, in "ab[smile]" with the cursor at 9,
		// characters 2 to 9 are deleted; otherwise only one character goes.
		ImageSpan[] spans = text.getSpans(end - 1, end, ImageSpan.class);
		if (spans.length > 0 && text.getSpanEnd(spans[0]) == end) {
			start = text.getSpanStart(spans[0]);
		}
		text.delete(start, end);
	}

	/**
	 * 表情面板下面表示页码的点
	 */
	public View dotsItem(Context context, int position) {
		ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.dot_image, null);
		// The page index becomes the view id, so findViewById(position) on the dots' container
		// returns this dot.
		dot.setId(position);
		return dot;
	}

	/**
	 * 把文字中的"[名字]"换成表情图片；size为1时用列表里的小图（16dp），其它为20dp
	 */
	public SpannableStringBuilder handler(Context context, String content, int size) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Converts dp to pixels with the screen density; for example 20 dp at density 3.0 gives 60
		// px.
		int px = (int) ((size == 1 ? 16 : 20) * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_PATTERN.matcher(content);
		while (matcher.find()) {
			String name = matcher.group();
			// A code with no matching asset keeps its plain text, because loadFace returns null
			// and no span is set.
			Bitmap bitmap = loadFace(context, name.substring(1, name.length() - 1) + ".png");
			if (bitmap != null) {
				// Scaled to a px by px square whatever the shape of the source. The span covers
				// the whole bracketed code, so the image replaces it on screen.
				sb.setSpan(new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, px, px, true)),
						matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	/**
	 * 表情换成图片，并把"@名字"变成可点击，点击进入该用户的主页。
	 * atuids与atunames是一一对应的逗号分隔串，如"3,7,"与"张三,李四,"
	 */
	public CharSequence comentHanlder(final Context context, String content, String atuids,
			String atunames, int size) {
		SpannableStringBuilder sb = handler(context, content, size);
		// Without both mention lists, only the emojis are converted.
		if (atuids == null || atunames == null) {
			return sb;
		}
		// split drops trailing empty strings, so "3,7," gives two ids. The loop stops at the
		// shorter array, so extra ids or names are ignored.
		String[] uids = atuids.split(",");
		String[] names = atunames.split(",");
		for (int i = 0; i < uids.length && i < names.length; i++) {
			// An empty name would make the search string a bare "@" and link every at sign in the
			// text.
			if (names[i].length() == 0) {
				continue;
			}
			final int uid;
			try {
				// A pair whose id is not a number is skipped rather than linked to a wrong user.
				uid = Integer.parseInt(uids[i].trim());
			} catch (NumberFormatException e) {
				continue;
			}
			String at = "@" + names[i];
			// Searches the plain content string, whose offsets equal those in sb because handler
			// only adds spans. Each occurrence gets its own span and the next search starts after
			// it, so "@Li @Li" links 0 to 3 and 4 to 7.
			for (int start = content.indexOf(at); start >= 0; start = content.indexOf(at, start + at.length())) {
				// Clicks reach this span only if the TextView showing the text has a movement
				// method such as LinkMovementMethod.
				sb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						CommonHelper.getIntance().intentToUserActivity(context, uid);
					}
				}, start, start + at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	private String faceName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// dot > 0 keeps a name such as ".png" whole instead of turning it into an empty name.
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	private Bitmap loadFace(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(FACE_DIR + "/" + fileName);
			// decodeStream returns null for data it cannot decode, and callers treat that like a
			// missing asset.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 一页表情：表情图片，最后一格为"删除"
	 */
	private class FaceAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mFaces;

		FaceAdapter(Context context, List<String> faces) {
			mContext = context;
			mFaces = faces;
		}

		@Override
		public int getCount() {
			// One more than the faces, for the delete cell.
			return mFaces.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < mFaces.size() ? mFaces.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The delete cell is a plain TextView showing the localized delete string. convertView
			// is never reused, so every call builds a fresh view and decodes the image again.
			if (position == mFaces.size()) {
				TextView delete = new TextView(mContext);
				delete.setGravity(Gravity.CENTER);
				delete.setText(R.string.jm_delete_str);
				return delete;
			}
			ImageView face = new ImageView(mContext);
			face.setImageBitmap(loadFace(mContext, mFaces.get(position)));
			return face;
		}
	}
}
