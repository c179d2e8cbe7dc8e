<?xml version="1.0" encoding="utf-8"?>
<com.norrorix.mv.store.view.JMGridView xmlns:android="http://schemas.android.com/apk/res/android" android:layout_width="match_parent" android:layout_height="match_parent">
    <LinearLayout android:id="@+id/tag_view" android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical" />
</com.norrorix.mv.store.view.JMGridView>
