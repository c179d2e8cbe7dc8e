/*
 * Renders a list of MessageInfo rows whose avatar, text, follow controls and tap target all depend
 * on the numeric type field, and lets the user delete a row or follow its sender. Row views are
 * recycled through a ViewHolder kept in the view's tag, and every bind attaches fresh listeners
 * that capture the row's position. A long press asks for confirmation, then
 * DeleteNotificationAsyncTask deletes from the database off the UI thread and removes the list
 * entry back on the UI thread. The follow button starts AddOrCancelConcernThread with this adapter
 * as callback, and concernSuccess then marks the row followed in memory and in two DAOs.
 */
package com.norrorix.mv.store.adapter.user;

import com.norrorix.mv.store.utils.Util;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.ChapterDetailActivity;
import com.norrorix.mv.store.a.SystemActivity;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.a.user.MsgActivity;
import com.norrorix.mv.store.a.user.OtherUserChapterIdActivity;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.db.NotificationDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 消息通知适配器
 *
 */
public class NotificationAdapter extends BaseAdapter implements ConcernCustomFilter
{
    private Context mContext;
    /**
     * The empty list is replaced by the constructor's argument, which is stored by reference, so
     * the caller and this adapter share one list and a null argument makes getCount throw.
     */
    private ArrayList<MessageInfo> mMessageList=new ArrayList<MessageInfo>();
    private DisplayImageOptions mUserOptions;//头像显示配置
    private WaitDialog mWaitDialog;
    private int mLoginUid;
    
    public NotificationAdapter(Context context,ArrayList<MessageInfo> messageList)
    {
        this.mContext=context;
        this.mMessageList=messageList;
        
        // Read once at construction, so a later login change is not picked up by this adapter.
        this.mLoginUid=Util.getLoginUserId(this.mContext);
        
        // Built once here and reused for every avatar load in getView, with R.drawable.circleimage
        // as the placeholder.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() 
    {
        return this.mMessageList.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return this.mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        // The id is just the index, so ids of later rows shift by one after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // Fetched before any view work; position must be a valid index into the shared list.
        final MessageInfo info=this.mMessageList.get(position);
        
        final ViewHolder vh;
        
        if (convertView == null) 
        {
            vh=new ViewHolder();
            
            convertView=LayoutInflater.from(this.mContext).inflate(R.layout.layout_message_item, null);
            
            vh.item_view=(LinearLayout)convertView.findViewById(R.id.item_view);
            vh.cover_image=(ImageView)convertView.findViewById(R.id.cover_image);
            vh.username_text=(TextView)convertView.findViewById(R.id.username_text);
            vh.addtime_text=(TextView)convertView.findViewById(R.id.addtime_text);
            vh.content_text=(TextView)convertView.findViewById(R.id.content_text);
            vh.concern_btn=(Button)convertView.findViewById(R.id.concern_btn);
            vh.hasconcern_text=(TextView)convertView.findViewById(R.id.hasconcern_text);
                            
            convertView.setTag(vh);
        } 
        else
        {
            vh=(ViewHolder)convertView.getTag();
        }
        // Type 1 rows always show the app logo and are not clickable; the other branch turns
        // clickability back on, since a recycled view may come from a type 1 row.
        if (info.type==1) 
        {
            vh.cover_image.setImageResource(R.drawable.ic_logo);
            
            vh.cover_image.setClickable(false);
        } 
        else
        {
            vh.cover_image.setClickable(true);
            
            if (!info.fullfavatarimgurl.equals(vh.cover_image))
            {
                // The URL is stored as the image view's tag.
                vh.cover_image.setTag(info.fullfavatarimgurl);
                
                // An empty URL, or one ending in "/" with no file name after it, is shown as a
                // fixed drawable resource id through the DRAWABLE scheme instead of being
                // downloaded.
                if (info.fullfavatarimgurl.endsWith("/") || info.fullfavatarimgurl.length()==0)
                {
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), vh.cover_image, mUserOptions);
                }
                else
                {
                    ImageLoader.getInstance().displayImage(info.fullfavatarimgurl, vh.cover_image, mUserOptions);
                }
            }
            vh.cover_image.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // Ignores rapid repeated taps so the user screen is opened only once.
                    if (!Util.isFastDoubleClick()) 
                    {
                        CommonHelper.getIntance().intentToUserActivity(mContext, info.fuid);
                    }
                }
            });
        }
        // Private-message rows (type 4) stay on one line; all others may wrap to two lines, and
        // both settings are reapplied because views are recycled.
        vh.content_text.setSingleLine(info.type==4 ? true:false);
        
        vh.content_text.setMaxLines(info.type==4 ? 1:2);
        
        // The follow button shows only for type 7 rows not yet followed (status 0); a followed
        // type 7 row shows the "已关注" label instead, and any other type hides both, e.g. type 7
        // with status 1 gives button GONE and label VISIBLE.
        vh.concern_btn.setVisibility(info.type==7 && info.status==0 ? View.VISIBLE:View.GONE);
        vh.hasconcern_text.setVisibility(info.type==7 && info.status!=0 ? View.VISIBLE:View.GONE);
        vh.hasconcern_text.setText(info.type==7 && info.status!=0 ? "已关注":"");
        // Types 2 and 3 build their text from cptitle, e.g. cptitle "Sea" with type 3 gives
        // "赞了你的'Sea'作品"; every other type shows smscontent as sent.
        vh.content_text.setText(info.type==2 ? "在'"+info.cptitle+"'作品中提到了你":
        					    info.type==3 ? "赞了你的'"+info.cptitle+"'作品":
						        info.smscontent);
        vh.username_text.setText(info.fusername);
        vh.addtime_text.setText(DateUtil.getallDate(info.addtime));
        
        // New listeners are created on each bind so a recycled view's handlers always point at the
        // row it now displays.
        vh.item_view.setOnLongClickListener(new LayoutLongClickImpl(position));
        
        vh.item_view.setOnClickListener(new LayoutOnclickImpl(position));
        
        vh.concern_btn.setOnClickListener(new ConcernClickImpl(position));
        
        return convertView;
    }

    public class ViewHolder 
    {
        public LinearLayout item_view;
        public ImageView cover_image;
        public TextView username_text;
        public TextView addtime_text;
        public TextView content_text;
        public Button concern_btn;
        public TextView hasconcern_text;
    }
    
    /**
     * Deletes one row by the index captured at long-press time; the same index is used for the
     * database lookup and the list removal.
     */
    private class DeleteNotificationAsyncTask extends AsyncTask<String, Integer, Void>
    {
        private int position;
        
        public DeleteNotificationAsyncTask(int position)
        {
            this.position=position;
        }
        
        @Override
        protected Void doInBackground(String... params) 
        {
            MessageInfo info=mMessageList.get(position);
            
            // Type 4 rows are deleted from MsgDao by sender id, which covers every message from
            // that user, while other types are deleted from NotificationDao by their own row id.
            if (info.type!=4) 
            {
                NotificationDao.getInstan(mContext).deleteNotificationById(info.id);
            } 
            else 
            {
                MsgDao.getInstan(mContext).deleteMsgByFuid(info.fuid);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // Closes the wait dialog created when the deletion was confirmed and clears the field
            // so the next deletion starts without it.
            if (mWaitDialog != null) 
            {
                mWaitDialog.dismiss();
                mWaitDialog=null;
            }
            // Removal happens only after the database delete has returned, and
            // notifyDataSetChanged re-binds the rows so their listeners pick up the shifted
            // positions.
            mMessageList.remove(position);
            
            notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
    
    /**
     * 布局长按事件
     * @ClassName: LayoutLongClickImpl
     * 
    */
    private class LayoutLongClickImpl implements View.OnLongClickListener 
    {
        private int position;
        
        public LayoutLongClickImpl(int i)
        {
            this.position=i;
        }

        @Override
        public boolean onLongClick(View view)
        {
            // The context must be an Activity; any other Context makes this cast throw.
            final NormalDialog dialog = new NormalDialog((Activity)mContext);
            dialog.setTitle(R.string.jm_prompt_tips_str);
            dialog.setMessage(R.string.jm_delete_message_str);
            dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    
                    // The wait dialog is kept in the adapter field so the task's onPostExecute can
                    // dismiss it.
                    mWaitDialog = new WaitDialog((Activity)mContext);
                    mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
                    mWaitDialog.setCancelable(false);
                    
                    // Runs with no parameters; the task reads everything it needs from the
                    // captured position.
                    new DeleteNotificationAsyncTask(position).execute();
                }
            });
            dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() 
            {
                @Override
                public void onClick(View view) 
                {
                    dialog.dismiss();
                }
            });
            // Returning true consumes the long press, so no ordinary click is delivered for the
            // same gesture.
            return true;
        }
    }
    
    /**
     * 布局点击事件
     * @ClassName: LayoutOnclickImpl
     * 
    */
    private class LayoutOnclickImpl implements View.OnClickListener 
    {
        private int position;
        
        public LayoutOnclickImpl(int i)
        {
            this.position = i;
        }
        
        @Override
        public void onClick(View view) 
        {
            // Dispatches on type; types other than 1, 2, 3, 4 and 7 do nothing when tapped.
            MessageInfo info=mMessageList.get(position);
            
            // Mention and like rows both open the chapter they refer to, passing its id and title.
            if (info.type==2 || info.type==3) 
            {
                Intent commentIntent = new Intent();
                commentIntent.setClass(mContext, ChapterDetailActivity.class);
                commentIntent.putExtra("chapterid", info.cpid);
                commentIntent.putExtra("title", info.cptitle);
                mContext.startActivity(commentIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            } 
            else if (info.type==7) 
            {
                Intent intent=new Intent();
                // Type 7 rows open the sender's page, keyed by the sender's user id.
                intent.putExtra("otheruserid", info.fuid);
    			intent.setClass(mContext,OtherUserChapterIdActivity.class);
    			mContext.startActivity(intent);
    			((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
            else if (info.type==1)
            {
                // Type 1 rows with a URL open it in WebUrlActivity with the sender name as the
                // screen name; without a URL the message text is shown in SystemActivity.
                if (info.url.length()!=0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("url", info.url);
                    intent.putExtra("curActivityName",info.fusername);
                    intent.setClass(mContext, WebUrlActivity.class);
                    mContext.startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                else
                {
                    Intent sysIntent=new Intent();
                    sysIntent.setClass(mContext, SystemActivity.class);
                    sysIntent.putExtra("text", info.smscontent);
                    mContext.startActivity(sysIntent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            }
            else if (info.type==4)
            {
                // Private-message rows open the conversation, passing the sender's id, name and
                // full avatar URL.
                Intent intent = new Intent(mContext,MsgActivity.class);
                intent.putExtra("fuid", info.fuid);
                intent.putExtra("fusername", info.fusername);
                intent.putExtra("favatarimgurl", info.fullfavatarimgurl);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    public void concernSuccess(int concernType, final int position) 
    {
        // Callback from AddOrCancelConcernThread; concernType is not used, only the position
        // passed when the thread was started.
        final MessageInfo messageInfo=mMessageList.get(position);
        
        // Status 1 makes the next bind hide the follow button and show the followed label; the
        // same status is written to the notification row by its id and to HomeComicDao by the
        // sender's id.
        messageInfo.status=1;
        //再去数据库更新
        NotificationDao.getInstan(mContext).updateStatus(messageInfo.id, messageInfo.status);
        
        //再去homecomicdao数据库更新
        HomeComicDao.getInstan(mContext).updateConcernStatus(messageInfo.fuid, messageInfo.status);
        
        
        mMessageList.set(position, messageInfo);
        
        // Redraws the list so the changed row reflects the new status.
        notifyDataSetChanged();
    }

    /**
     * 关注点击事件
     * @ClassName: ConcernClickImpl
     * 
    */
    private class ConcernClickImpl implements View.OnClickListener 
    {
        private int position;
        
        public ConcernClickImpl(int i)
        {
            this.position = i;
        }
        
        @Override
        public void onClick(View view) 
        {
            // Ignores rapid repeated taps so at most one follow request is started.
            if (!Util.isFastDoubleClick()) 
            {
                // A user whose profile fails the check is sent to update it instead of following.
                if (!UpdateUserInfoDialog.getIntance().checkInfo(mContext)) 
                {
                    UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
                } 
                else 
                {
                    MessageInfo messageInfo=mMessageList.get(position);
                    
                    // Passes 1 as the action type and this adapter as the callback, so
                    // concernSuccess receives the same position on success.
                    AddOrCancelConcernThread addOrCancelConcernThread=new AddOrCancelConcernThread(mContext, NotificationAdapter.this, position, 1, messageInfo.fuid);
                    addOrCancelConcernThread.start();
                }
            }
        }
    }
}
