/*
 * Shows a paged list of the user's address-book contacts from SystemApi.getMatchingAddressBook,
 * minus those whose IDs arrive in the membersIdList extra, and lets each row invite that user into
 * the group given by the groupId extra. onCreate builds the list with a separator header and a
 * footer, registers a load-more listener and starts the first page load. Each loaded page advances
 * offset, drops current members, appends to the adapter, fills avatars from the disk cache and
 * starts one download task per uncached avatar. The canLoadMore flag, shared by the first load,
 * load-more and retry paths, keeps page requests from overlapping. An invite that succeeds removes
 * its row.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnContactListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.contacts.Contacts;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.UserNavigator;
import com.meltalia.duanqu.util.fans.GroupMemberService;
import com.meltalia.duanqu.util.fans.SystemApi;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for inviting address-book contacts into a group; paging state lives in the fields below
 * and is changed only by the page-load tasks.
 */
public class PrivateLetterInviteActivity extends AbstractTemplateActivity
{

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    /**
     * List that calls the load-more listener and is told through onPageLoaded or
     * onLoadMoreComplete whether more pages remain.
     */
    LoadMoreListView loadMoreListView;
    /**
     * Separator inside the footer; hidden once a page reports that paging has ended.
     */
    ImageView loadLineView;
    private Button inviteButton;
    /**
     * Created in onCreate before the first load; every load path appends to it and the avatar
     * tasks update its rows in place.
     */
    InviteAdapter adapter;
    /**
     * Offset of the next page to request. It grows by the response's getCount() before members are
     * filtered out, so filtered rows are not fetched again. Example: offset 0, a page with count 5
     * of which 2 are members leaves 3 rows in the adapter and offset 5.
     */
    int offset = 0;
    /**
     * Read from the intent with 0 as default; sent with each invite and passed back to
     * MembersManagementActivity.
     */
    private int groupId;
    /**
     * Set by the invite click and hidden when that invite's task finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Spinner shown until the first page load finishes, whether it returned data or not.
     */
    RelativeLayout loadingLayout;
    /**
     * IDs of users already in the group. Every page's filter loop iterates it, so the launching
     * intent must supply this extra.
     */
    ArrayList<Integer> membersIdList;
    /**
     * Lets only one page request run at a time. A load sets it false before calling the API. A
     * null response sets it back to true at once, and a non-null response does so once the page is
     * merged.
     */
    boolean canLoadMore = true;
    /**
     * Rows asked for per request; a later page with fewer rows than this ends paging.
     */
    int pageSize = 5;

    /**
     * Wires the views, reads the group data from the intent, registers the load-more listener and
     * starts the first page request before the adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.members_management);

        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(R.string.invite_friends_btn);
        rightButton = (Button)findViewById(R.id.rightBtn);
        // INVISIBLE keeps the button's space in the title bar so the title stays where the layout
        // puts it.
        rightButton.setVisibility(View.INVISIBLE);
        leftButton = (Button)findViewById(R.id.leftBtn);
        // The left button leaves for the members screen rather than finishing this activity.
        leftButton.setOnClickListener(managementClickListener);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_progress);

        Intent intent = getIntent();
        groupId = intent.getIntExtra("groupId",0);
        membersIdList = intent.getIntegerArrayListExtra("membersIdList");

        loadMoreListView = (LoadMoreListView)this.findViewById(R.id.members_management_list);

        // Separator image used as the list header.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.line16);

        // Footer carries the button that opens InviteFriendsActivity and the separator line hidden
        // at the end of paging.
        View footer = getLayoutInflater().inflate(R.layout.invite_list_bottom_item, null, false);
        inviteButton = (Button)footer.findViewById(R.id.invite_friends_to_play);
        inviteButton.setBackgroundResource(R.drawable.invite_friends_to_play);
        inviteButton.setOnClickListener(inviteFriendsClickListener);
        loadLineView = (ImageView)footer.findViewById(R.id.load_line);

        loadMoreListView.addHeaderAndFooterWithLoading(imageView, footer);

        // Converts 10 density-independent units to pixels for the loading indicator; at density
        // 2.0 this is 20 px on both sides.
        int loadingPadding = (int)(10 * AppState.getScreenDensity(this));
        loadMoreListView.setLoadingPadding(loadingPadding, loadingPadding);

        // lazy load
        loadMoreListView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Snapshots offset and pageSize when the load is requested, so the request and the
                // later short-page test use the same page size even if the fields change
                // meanwhile.
                final int finalOffset = offset;
                final int finalPageSize = pageSize;
                new AsyncTask()
                {
                    @Override
                    protected Object doInBackground(Object[] params)
                    {
                        // Only one page request may run. If another holds the flag, no request is
                        // sent and null reaches onPostExecute, which then only ends the loading
                        // state.
                        if(canLoadMore)
                        {
                            canLoadMore = false;
                            SystemApi api = new SystemApi();
                            Object result = api.getMatchingAddressBook(PrivateLetterInviteActivity.this, finalOffset, finalPageSize);
                            // A null result clears the flag at once so a later scroll can try
                            // again; a non-null result keeps it set until onPostExecute has merged
                            // the page.
                            if(result == null)
                            {
                                canLoadMore = true;
                            }
                            return result;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object obj)
                    {
                        // The API result is treated as a contact page; null means a failed or
                        // skipped request.
                        ReturnContactListInfo contactListInfo = (ReturnContactListInfo)obj;
                        if(contactListInfo != null)
                        {
                            offset += contactListInfo.getCount();
                            List<Contacts> contactsList = contactListInfo.getList();

                            // Removes contacts whose mobileUserId equals the ID of a current group
                            // member, so only users outside the group are offered.
                            for (int j=0;j<membersIdList.size();j++)
                            {
                                for(int i=0;i<contactsList.size();i++)
                                {
                                    if(membersIdList.get(j) == contactListInfo.getList().get(i).getMobileUserId())
                                    {
                                        contactsList.remove(i);
                                    }
                                }
                            }

                            // Appends to the rows already shown; earlier pages stay in the
                            // adapter.
                            adapter.addContacts(contactsList);

                            // First pass, run on the main thread: any row still without avatar
                            // bytes whose image file is cached gets them from disk, scaled to the
                            // placeholder's size. It covers every row, not only the new page, so
                            // earlier rows whose download has since been cached are filled too.
                            ImageUtil imageUtil = new ImageUtil();
                            for(int i=0;i<adapter.getContacts().size();i++)
                            {
                                Contacts contacts = adapter.getContacts().get(i);
                                if(contacts.getHeadB() == null)
                                {
                                    final String head = contacts.getHead();
                                    if (FileStorage.isCachedFile(head))
                                    {
                                        int[] rect = getAvatarSize();
                                        byte[] bytes = imageUtil.loadCachedJpeg(head, rect[0], rect[1]);
                                        contacts.setHeadB(bytes);
                                    }
                                }
                            }

                            // Second pass: each row still without bytes and with no cached file
                            // starts its own download task. Rows that have a cached file but still
                            // no bytes are left to the next load's first pass.
                            for(int i=0;i<adapter.getContacts().size();i++)
                            {
                                Contacts contacts = adapter.getContacts().get(i);
                                if(contacts.getHeadB() == null)
                                {
                                    final String head = contacts.getHead();
                                    // The user ID is captured instead of the index because an
                                    // invite can remove rows before the download finishes, which
                                    // moves later rows.
                                    final int mobileUserId = adapter.getContacts().get(i).getMobileUserId();

                                    if (!FileStorage.isCachedFile(head))
                                    {
                                        new AsyncTask()
                                        {
                                            @Override
                                            protected Object doInBackground(Object[] params)
                                            {
                                                byte[] bytes = ImageUtil.downloadBytes(PrivateLetterInviteActivity.this, head);
                                                // Raw bytes are cached before scaling so the first
                                                // pass of a later page load can pick this avatar up
                                                // from disk.
                                                ImageUtil.saveCache(head, bytes);
                                                byte[] avatarBytes = null;
                                                if (bytes != null)
                                                {
                                                    int[] rect = getAvatarSize();
                                                    // Scales to the placeholder's width and height so
                                                    // downloaded avatars match the default image in
                                                    // size.
                                                    avatarBytes = new ImageUtil().scaleJpegBytes(bytes, rect[0], rect[1]);
                                                }
                                                return avatarBytes;
                                            }

                                            @Override
                                            protected void onPostExecute(Object obj)
                                            {
                                                byte[] avatarBytes = (byte[]) obj;
                                                if (avatarBytes != null)
                                                {
                                                    // Looks the row up by user ID at completion time and
                                                    // stops at the first match; if the row is gone,
                                                    // nothing is set, but the list is still refreshed.
                                                    for(int j=0;j<adapter.getContacts().size();j++)
                                                    {
                                                        if(mobileUserId == adapter.getContacts().get(j).getMobileUserId())
                                                        {
                                                            adapter.getContacts().get(j).setHeadB(avatarBytes);
                                                            break;
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }.execute();
                                    }
                                }
                            }

                            // Refreshes the list once for the merged page and any avatars read
                            // from cache.
                            adapter.notifyDataSetChanged();//刷新数据

                            // Cleared only after the merge so a scroll during merging cannot start
                            // a request for the same offset.
                            canLoadMore = true;

                            // A page shorter than requested is the last one. Example: pageSize 5
                            // and count 3 ends paging and hides the line; count 5 allows another
                            // request.
                            if (contactListInfo.getCount() < finalPageSize)
                            {
                                loadMoreListView.onPageLoaded(false);
                                loadLineView.setVisibility(View.GONE);
                            }
                            else
                            {
                                loadMoreListView.onPageLoaded(true);
                            }
                        }
                        else
                        {
                            // A failed or skipped request ends the loading state without changing
                            // paging.
                            loadMoreListView.onLoadMoreComplete();
                        }
                    }
                }.execute();
            }
        });

        // first load
        adapter = new InviteAdapter(this);
        // The first page uses the same flag, offset and merge steps as load-more. Its
        // onPostExecute runs on the main thread after onCreate returns, so setAdapter below has
        // run by then.
        final int finalOffset = offset;
        final int finalPageSize = pageSize;
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                if(canLoadMore)
                {
                    canLoadMore = false;
                    SystemApi api = new SystemApi();
                    Object result = api.getMatchingAddressBook(PrivateLetterInviteActivity.this, finalOffset, finalPageSize);
                    if(result == null)
                    {
                        canLoadMore = true;
                    }
                    return result;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object obj)
            {
                ReturnContactListInfo contactListInfo = (ReturnContactListInfo)obj;
                // The full-screen spinner goes away even when the first request fails, leaving the
                // list's own loading state to show the outcome.
                loadingLayout.setVisibility(View.GONE);
                if(contactListInfo != null)
                {
                    List<Contacts> contactsList = contactListInfo.getList();
                    // Advances by the unfiltered count, as later pages do.
                    offset += contactListInfo.getCount();

                    for (int j=0;j<membersIdList.size();j++)
                    {
                        for(int i=0;i<contactsList.size();i++)
                        {
                            // Same member filter as in the load-more path.
                            if(membersIdList.get(j) == contactListInfo.getList().get(i).getMobileUserId())
                            {
                                contactsList.remove(i);
                            }
                        }
                    }

                    adapter.addContacts(contactsList);

                    ImageUtil imageUtil = new ImageUtil();
                    // Cache pass over every row; on the first load this covers only this page.
                    for(int i=0;i<adapter.getContacts().size();i++)
                    {
                        Contacts contacts = adapter.getContacts().get(i);
                        if(contacts.getHeadB() == null)
                        {
                            final String head = contacts.getHead();
                            if (FileStorage.isCachedFile(head))
                            {
                               int[] rect = getAvatarSize();
                               byte[] bytes = imageUtil.loadCachedJpeg(head, rect[0], rect[1]);
                               contacts.setHeadB(bytes);
                            }
                        }
                    }

                    // Starts one download per uncached avatar; each finishes independently and
                    // refreshes the list on its own.
                    for(int i=0;i<adapter.getContacts().size();i++)
                    {
                        Contacts contacts = adapter.getContacts().get(i);
                        if(contacts.getHeadB() == null)
                        {
                            final String head = contacts.getHead();
                            final int mobileUserId = adapter.getContacts().get(i).getMobileUserId();

                            if (!FileStorage.isCachedFile(head))
                            {
                                new AsyncTask()
                                {
                                    @Override
                                    protected Object doInBackground(Object[] params)
                                    {
                                        byte[] bytes = ImageUtil.downloadBytes(PrivateLetterInviteActivity.this, head);
                                        ImageUtil.saveCache(head, bytes);
                                        byte[] avatarBytes = null;
                                        if (bytes != null)
                                        {
                                            int[] rect = getAvatarSize();
                                            avatarBytes = new ImageUtil().scaleJpegBytes(bytes, rect[0], rect[1]);
                                        }
                                        return avatarBytes;
                                    }

                                    @Override
                                    protected void onPostExecute(Object obj)
                                    {
                                        byte[] avatarBytes = (byte[]) obj;
                                        if (avatarBytes != null)
                                        {
                                            for(int j=0;j<adapter.getContacts().size();j++)
                                            {
                                                // Matches by user ID because rows may have been
                                                // removed by an invite before this completes.
                                                if(mobileUserId == adapter.getContacts().get(j).getMobileUserId())
                                                {
                                                    adapter.getContacts().get(j).setHeadB(avatarBytes);
                                                    break;
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }

                    // Redraws the first page together with any cached avatars.
                    adapter.notifyDataSetChanged();//刷新数据

                    canLoadMore = true;

                    // Unlike later pages, the first page ends paging only when the response reports
                    // no rows. A short but non-empty first page still allows loading
                    // more.
                    if(contactListInfo.getCount() == 0)
                    {
                        loadMoreListView.onPageLoaded(false);
                        loadLineView.setVisibility(View.GONE);
                    }
                    else
                    {
                        loadMoreListView.onPageLoaded(true);
                    }
                }
                else
                {
                    // A failed first request leaves the adapter empty and only ends the loading
                    // state.
                    loadMoreListView.onLoadMoreComplete();
                }
            }
        }.execute();
        // Attaches the adapter; rows appear once the first load's onPostExecute merges them and
        // notifies.
        loadMoreListView.setAdapter(adapter);
    }

    /**
     * Returns the pixel width and height of the bitmap behind the default avatar drawable, used as
     * the target size for every scaled avatar. The cast means that drawable must be a bitmap
     * resource. It is called on the main thread in the cache passes and on background threads by
     * the download tasks.
     */
    final int[] getAvatarSize()
    {
        Resources resources = getResources();
        BitmapDrawable avatarDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.avatar_big_person);
        Bitmap avatarBitmap = avatarDrawable.getBitmap();
        int[] rect = new int[2];
        rect[0] = avatarBitmap.getWidth();
        rect[1] = avatarBitmap.getHeight();
        return rect;
    }


    /**
     * Footer button; opens InviteFriendsActivity with no extras.
     */
    OnClickListener inviteFriendsClickListener = new OnClickListener()
    {
         public void onClick(View v)
         {
            Intent intent = new Intent(PrivateLetterInviteActivity.this, InviteFriendsActivity.class);
            startActivity(intent);
         }
    };

    /**
     * Requests the next page at the current offset and merges it exactly as a load-more page does,
     * with the same flag, member filter, avatar passes and short-page end test.
     */
    OnClickListener retryLoadClickListener = new OnClickListener()
    {
         public void onClick(View v)
         {
             final int finalOffset = offset;
             final int finalPageSize = pageSize;
             new AsyncTask()
             {
                 @Override
                 protected Object doInBackground(Object[] params)
                 {
                     // Skipped when a request is already running; the null then only ends the
                     // loading state.
                     if(canLoadMore)
                     {
                         canLoadMore = false;
                         SystemApi api = new SystemApi();
                         Object result = api.getMatchingAddressBook(PrivateLetterInviteActivity.this, finalOffset, finalPageSize);
                         if(result == null)
                         {
                             canLoadMore = true;
                         }
                         return result;
                     }
                     return null;
                 }

                 @Override
                 protected void onPostExecute(Object obj)
                 {
                    ReturnContactListInfo contactListInfo = (ReturnContactListInfo)obj;
                    if(contactListInfo != null)
                    {
                        // Offset grows by the unfiltered count before members are removed.
                        offset += contactListInfo.getCount();

                        List<Contacts> contactsList = contactListInfo.getList();

                        for (int j=0;j<membersIdList.size();j++)
                        {
                            for(int i=0;i<contactsList.size();i++)
                            {
                                if(membersIdList.get(j) == contactListInfo.getList().get(i).getMobileUserId())
                                {
                                    contactsList.remove(i);
                                }
                            }
                        }

                        adapter.addContacts(contactsList);

                        ImageUtil imageUtil = new ImageUtil();
                        // Fills avatar bytes from the disk cache for every row still lacking them.
                        for(int i=0;i<adapter.getContacts().size();i++)
                        {
                            Contacts contacts = adapter.getContacts().get(i);
                            if(contacts.getHeadB() == null)
                            {
                                final String head = contacts.getHead();
                                if (FileStorage.isCachedFile(head))
                                {
                                    int[] rect = getAvatarSize();
                                    byte[] bytes = imageUtil.loadCachedJpeg(head, rect[0], rect[1]);
                                    contacts.setHeadB(bytes);
                                }
                            }
                        }

                        // One download task per row whose avatar is neither loaded nor cached.
                        for(int i=0;i<adapter.getContacts().size();i++)
                        {
                            Contacts contacts = adapter.getContacts().get(i);
                            if(contacts.getHeadB() == null)
                            {
                                final String head = contacts.getHead();
                                final int mobileUserId = adapter.getContacts().get(i).getMobileUserId();

                                if (!FileStorage.isCachedFile(head))
                                {
                                    new AsyncTask()
                                    {
                                        @Override
                                        protected Object doInBackground(Object[] params)
                                        {
                                            byte[] bytes = ImageUtil.downloadBytes(PrivateLetterInviteActivity.this, head);
                                            ImageUtil.saveCache(head, bytes);
                                            byte[] avatarBytes = null;
                                            if (bytes != null)
                                            {
                                                int[] rect = getAvatarSize();
                                                avatarBytes = new ImageUtil().scaleJpegBytes(bytes, rect[0], rect[1]);
                                            }
                                            return avatarBytes;
                                        }

                                        @Override
                                        protected void onPostExecute(Object obj)
                                        {
                                            byte[] avatarBytes = (byte[]) obj;
                                            if (avatarBytes != null)
                                            {
                                                for(int j=0;j<adapter.getContacts().size();j++)
                                                {
                                                    // Finds the row by user ID because positions can
                                                    // shift before the download completes.
                                                    if(mobileUserId == adapter.getContacts().get(j).getMobileUserId())
                                                    {
                                                        adapter.getContacts().get(j).setHeadB(avatarBytes);
                                                        break;
                                                    }
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }.execute();
                                }
                            }
                        }


                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                        // A short page ends paging and hides the footer line.
                        if (contactListInfo.getCount() < finalPageSize)
                        {
                            loadMoreListView.onPageLoaded(false);
                            loadLineView.setVisibility(View.GONE);
                        }
                        else
                        {
                            loadMoreListView.onPageLoaded(true);
                        }
                    }
                    else
                    {
                       loadMoreListView.onLoadMoreComplete();
                    }
                 }
             }.execute();
         }
    };

   /**
    * Back button. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
    * MembersManagementActivity in the task, this one included, instead of stacking a new copy; the
    * groupId goes with it.
    */
   OnClickListener managementClickListener = new OnClickListener()
   {
      public void onClick(View v)
      {
         Intent intent = new Intent(PrivateLetterInviteActivity.this, MembersManagementActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("groupId",groupId);
         startActivity(intent);
      }
   };
   
   /**
    * Hides the dialog shown by the invite click, through the base activity's helper.
    */
   protected final void dismissProgressDialog()
   {
       dismissDialog(progressDialog);
   }

    /**
     * The row position set as the avatar's tag in getView picks the contact whose homepage opens.
     */
    OnClickListener avatarClickListener = new OnClickListener()
    {
       public void onClick(View v)
       {
           int position = (Integer) v.getTag();
           Contacts contacts = adapter.getContacts().get(position);
           int userId = contacts.getMobileUserId();
           UserNavigator.openUserHomepage(PrivateLetterInviteActivity.this, userId, 0);
       }
    };

    /**
     * Sends an invite for the row whose position is the tag of the clicked invite label.
     */
    OnClickListener inviteButtonClickListener = new OnClickListener()
    {
       public void onClick(View v)
       {
           final int position = (Integer) v.getTag();
           Contacts contacts = adapter.getContacts().get(position);
           final int userId = contacts.getMobileUserId();
           final int groupId = PrivateLetterInviteActivity.this.groupId;
           // The dialog is dismissed in onPostExecute whatever the outcome.
           progressDialog = showProgressDialog(R.string.data_processing);
           new AsyncTask()
           {
               @Override
               protected Object doInBackground(Object[] params)
               {
                   GroupMemberService service = new GroupMemberService();
                   // Runs the network call off the main thread; its result is read as a simple
                   // status reply.
                   return service.inviteUser(PrivateLetterInviteActivity.this, userId, groupId);
               }

               @Override
               protected void onPostExecute(Object obj)
               {
                    ReturnSimpleInfo info = (ReturnSimpleInfo)obj;
                    dismissProgressDialog();
                    if(info != null)
                    {
                        // On success the invited contact is removed so it cannot be invited again
                        // from this list; later rows move up and get new position tags on the next
                        // bind.
                        if(info.getResult() == ResultCode.SUCCESS.getCode())
                        {
                            Toast.makeText(PrivateLetterInviteActivity.this, PrivateLetterInviteActivity.this.getString(R.string.invite_send_success),Toast.LENGTH_SHORT).show();
                            adapter.getContacts().remove(position);
                            adapter.notifyDataSetChanged();
                            // Records the invite as an analytics event only after success.
                            ActivityTracker.onEvent(PrivateLetterInviteActivity.this, AppState.friendAddGroupEvent);
                        }
                        else
                        {
                            // The server's message explains a rejected invite.
                            Toast.makeText(PrivateLetterInviteActivity.this, info.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // A null reply means no usable response, so a generic failure text is
                        // shown.
                        Toast.makeText(PrivateLetterInviteActivity.this, PrivateLetterInviteActivity.this.getString(R.string.do_it_false),Toast.LENGTH_SHORT).show();
                    }
               }
           }.execute();
       }
    };

   /**
    * Reports the screen's lifecycle to ActivityTracker; onResume and onPause must stay paired.
    */
   @Override
   public void onResume()
   {
       super.onResume();
       ActivityTracker.onResume(this);
   }

   @Override
   public void onPause()
   {
       super.onPause();
       ActivityTracker.onPause(this);
   }

   /**
    * Holds the live contact list. getContacts returns the list itself, which the load tasks,
    * avatar tasks and invite callback change directly, so each change shows only after
    * notifyDataSetChanged.
    */
   public final class InviteAdapter extends BaseAdapter
    {

        private Context context;
        private LayoutInflater inflater;
        private List<Contacts> contacts;
        
        public List<Contacts> getContacts()
        {
            return contacts;
        }

        public InviteAdapter(Context context)
        {
            this.context = context;
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.contacts = new ArrayList<Contacts>();
       }
       
       /**
        * Appends; rows already present are kept.
        */
       public void addContacts(List<Contacts> contacts)
       {
           this.contacts.addAll(contacts);
       }

       public int getCount()
       {
           return contacts.size();
       }

       public Object getItem(int position)
       {
           return contacts.get(position);
       }

       /**
        * The position doubles as the ID, so IDs change when rows are removed.
        */
       public long getItemId(int position)
       {
           return position;
       }

       /**
        * Binds one contact row. A new row inflates its views into a holder; a recycled row reuses
        * the holder from its tag. Listeners and position tags are set on every bind because a
        * recycled row still holds its old position.
        */
       public View getView(int position, View convertView, ViewGroup parent)
       {

           Contacts contacts = this.contacts.get(position);
           ViewHolder holder = new ViewHolder();

           if (convertView == null)
           {
               convertView = inflater.inflate(R.layout.invite_friends_item_view, null);
               holder.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
               holder.nameView = (TextView)convertView.findViewById(R.id.name);
               holder.managerView = (TextView)convertView.findViewById(R.id.manager);
               convertView.setTag(holder);
           }

           holder = (ViewHolder) convertView.getTag();
           byte[] avatarB = contacts.getHeadB();
           if(avatarB!=null)
           {
               // Bytes are decoded on every bind; an empty array sets no bitmap.
               holder.avatarView.setImageBitmap(avatarB == null || avatarB.length == 0 ? null : BitmapFactory.decodeByteArray(avatarB, 0, avatarB.length));
           }
           else
           {
               // Rows without avatar bytes show the default image, which also resets a recycled
               // row's old picture.
               holder.avatarView.setImageResource(R.drawable.avatar_big_person);
           }
           holder.avatarView.setOnClickListener(avatarClickListener);
           holder.avatarView.setTag(position);
           holder.nameView.setText(contacts.getNickName());
           // The invite label gets its color on every bind, so recycled rows always show it.
           holder.managerView.setTextColor(getResources().getColor(R.color.invate_text_color));
           holder.managerView.setOnClickListener(inviteButtonClickListener);
           holder.managerView.setTag(position);
           return convertView;
       }

       /**
        * Caches a row's three child views in its tag so they are looked up only when the row is
        * inflated.
        */
       private final class ViewHolder
       {
           ImageView avatarView;
           TextView nameView;
           TextView managerView;
       }
   }
}
