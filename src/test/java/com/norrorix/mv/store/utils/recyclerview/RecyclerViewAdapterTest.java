/*
 * Checks under Robolectric how RecyclerViewAdapter wraps an inner adapter. TextAdapter supplies
 * plain text rows. Each test builds its own wrapper and adds header or footer views, either
 * through RecyclerViewUtils on a RecyclerView that already holds the wrapper or directly on the
 * adapter. The tests then assert item counts, which positions count as header or footer, what the
 * created view holders contain, the ranges reported to an observer, or the laid-out size and place
 * of the footer in a two-column staggered grid. Nothing is shared between tests.
 */
package com.norrorix.mv.store.utils.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 头部、底部的位置规则：头部在前，数据居中，底部在后；内层适配器看到的是去掉头部后的位置 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

	/** 每行一个文字，记录绑定到的位置 */
	private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The inner rows: filled before wrapping, and in the second test appended to later
		 * together with a matching notify call.
		 */
		final List<String> mItems = new ArrayList<String>();
		final List<Integer> mBound = new ArrayList<Integer>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView text = new TextView(parent.getContext());
			// Every row is 50 px high at full width. The staggered-grid test relies on this height
			// when it expects the footer at top 100.
			text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
			// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
			// hold the TextView.
			return new RecyclerView.ViewHolder(text) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The position here is the inner index, so the wrapper must subtract its headers
			// before delegating, or get() would pick the wrong row or run past the list.
			mBound.add(position);
			((TextView) holder.itemView).setText(mItems.get(position));
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}
	}

	/**
	 * A fresh bare View each call, so assertSame below can tell the header's holder from the
	 * footer's.
	 */
	private View view() {
		return new View(RuntimeEnvironment.getApplication());
	}

	@Test
	public void headersComeFirstDataNextFootersLast() {
		TextAdapter inner = new TextAdapter();
		inner.mItems.add("a");
		inner.mItems.add("b");
		inner.mItems.add("c");
		RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(inner);
		recyclerView.setAdapter(adapter);
		View header = view();
		View footer = view();
		RecyclerViewUtils.addHeaderView(recyclerView, header);
		RecyclerViewUtils.addFooterView(recyclerView, footer);

		// One header, three rows and one footer: 1 + 3 + 1 = 5.
		assertEquals(5, adapter.getItemCount());
		assertTrue(adapter.isHeader(0));
		assertFalse(adapter.isHeader(1));
		// The footer sits after 1 header and 3 rows, at 4. Position 3 is the last data row, and 5
		// is past the end and must not count as a footer either.
		assertFalse(adapter.isFooter(3));
		assertTrue(adapter.isFooter(4));
		assertFalse(adapter.isFooter(5));

		// 位置2是内层的第2条（下标1），头部和底部用自己的视图
		RecyclerView.ViewHolder row = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(2));
		adapter.onBindViewHolder(row, 2);
		assertEquals("b", ((TextView) row.itemView).getText().toString());
		// The header and footer view types must give holders whose itemView is the very View that
		// was added, not a new one.
		assertSame(header, adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(0)).itemView);
		assertSame(footer, adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(4)).itemView);
	}

	@Test
	public void innerChangesArriveShiftedByHeadersAndFooterMovesAfterNewData() {
		TextAdapter inner = new TextAdapter();
		inner.mItems.add("a");
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(inner);
		// Added straight on the adapter, with no RecyclerView involved, so only the adapter's own
		// bookkeeping and observer forwarding are exercised.
		adapter.addHeaderView(view());
		adapter.addFooterView(view());
		final List<int[]> inserted = new ArrayList<int[]>();
		// Only insert notifications are recorded, each as a start and count pair.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				inserted.add(new int[] { positionStart, itemCount });
			}
		});

		// 加载更多：内层在末尾追加两条
		inner.mItems.add("b");
		inner.mItems.add("c");
		// The inner adapter reports 2 rows inserted at its index 1. The wrapper must pass on start
		// 1 + 1 header = 2 with the count unchanged at 2, and report it exactly once.
		inner.notifyItemRangeInserted(1, 2);

		assertEquals(1, inserted.size());
		assertEquals(2, inserted.get(0)[0]);
		assertEquals(2, inserted.get(0)[1]);
		// Before the insert the footer was at 2 (1 header + 1 row). Now 2 is data and the footer
		// has moved to 1 + 3 = 4.
		assertFalse(adapter.isFooter(2));
		assertTrue(adapter.isFooter(4));
	}

	@Test
	public void footerSpansEveryColumnOfTheStaggeredGrid() {
		TextAdapter inner = new TextAdapter();
		for (int i = 0; i < 3; i++) {
			inner.mItems.add("item" + i);
		}
		RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(inner);
		recyclerView.setAdapter(adapter);
		ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		// The lookup gets the wrapper and the span count 2 so it can tell footer positions from
		// rows. The test expects the footer to take both columns.
		manager.setSpanSizeLookup(new SpanSizeLookup(adapter, 2));
		recyclerView.setLayoutManager(manager);
		View footer = view();
		// The footer keeps full width and a 40 px height as its own layout params.
		footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
		RecyclerViewUtils.addFooterView(recyclerView, footer);

		// Exact 400 x 800 measure and layout, so two columns come out 200 px wide each.
		recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		recyclerView.layout(0, 0, 400, 800);

		// There is no header here, so adapter position 0 is the first data row.
		View row = manager.findViewByPosition(0);
		assertEquals(200, row.getWidth());
		// 400 = both 200 px columns, which shows the footer spans the whole row instead of one
		// column.
		assertEquals(400, footer.getWidth());
		// 三条数据占两行（50高），底部在第二行之下
		assertEquals(100, footer.getTop());
	}
}
