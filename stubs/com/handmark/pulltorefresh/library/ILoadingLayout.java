// Stand-in for the handmark pull-to-refresh library: the texts the pull header shows.
package com.handmark.pulltorefresh.library;

/**
 * Only the three labels are here, whereas the library's interface also sets the last-updated
 * label, the loading drawable and the typeface.
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}
