/*
 * Exercises posting words, pictures and audio clips, loving contents, playing clips and viewing
 * pictures, each test seeding server.state, opening a screen, tapping and following the activity
 * it starts. Device parts are replaced where the app needs them: MediaStand answers the gallery's
 * media query, ShadowMediaPlayer gets durations for the files to be played, and a test writes the
 * file a recorder would. The fields comments and cats are shared between openContentOfComment and
 * the two tests that call it. The static helpers read and shows serve the waits: read yields null
 * for an unreadable file, and shows searches a view tree for text.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.duanqu.cache.AudioFileCache;
import com.meltalia.duanqu.cache.LoveDao;
import com.meltalia.duanqu.data.DownloadFileInfo;
import com.meltalia.duanqu.data.handler.FileManager;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.view.UserGroupCoverHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs D1-D8: posting, loving, playing and viewing contents. */
public class ContentPostJobsTest extends JobTest {

    /**
     * Opens the post tab and waits for the group cover strip (view id 100) to hold at least one
     * group, so later taps act on loaded groups.
     */
    private InputMainActivity openPostTab() {
        InputMainActivity input = open(InputMainActivity.class, new Intent());
        UserGroupCoverHorizontalScrollView covers = input.findViewById(100);
        waitUntil("my groups", () -> covers.getCount() > 0);
        return input;
    }

    /** Ann, member of the group Cats, taps a kind of post (word, picture, audio) in the post tab: the screen it opens. */
    private Activity startPosting(int inputId) {
        // Ann is the creator of Cats, so the post tab lists it as one of her groups.
        server.state.addGroup(loginAs("13800000001", "Ann"), "Cats", "Pets", 0);
        InputMainActivity input = openPostTab();
        input.findViewById(inputId).performClick();
        // The kind button starts the posting screen; follow returns that started activity.
        return follow(input);
    }

    @Test
    public void postTabPicksTheGroupToPostInto() {
        int me = loginAs("13800000001", "Ann");
        server.state.addGroup(me, "Cats", "Pets", 0);
        int dogs = server.state.addGroup(me, "Dogs", "Pets", 0);
        InputMainActivity input = openPostTab();
        TextView name = input.findViewById(R.id.current_nterest_groups);
        // The first group, Cats, is selected when the tab opens.
        assertEquals("Cats", name.getText().toString());
        View covers = input.findViewById(100);
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 100 at y 50 within 100 ms swipes the strip left by 200 pixels,
        // which selects the next group, Dogs.
        covers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        covers.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals("Dogs", name.getText().toString());
        input.findViewById(R.id.input_word).performClick();
        Activity release = follow(input);
        assertTrue(release instanceof ReleaseActivity);
        // The chosen group's id reaches the release screen in the "jsonGroup" extra.
        assertEquals(dogs, ((JsonGroup) release.getIntent().getSerializableExtra("jsonGroup")).getId());
    }

    @Test
    public void postTabWarnsOfARemovedGroup() {
        int me = loginAs("13800000001", "Ann");
        int cats = server.state.addGroup(me, "Cats", "Pets", 0);
        InputMainActivity input = openPostTab();
        // The group is removed on the server after the tab has loaded it, so the tab still offers
        // it.
        server.state.removeGroup(cats);
        input.findViewById(R.id.input_word).performClick();
        // The removal is found only after the tap's request returns, hence the wait for the toast.
        waitUntil("the removed group's notice", () -> ShadowToast.getLatestToast() != null);
        assertEquals(input.getString(R.string.group_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postAWordAndItShowsInTheGroup() {
        Activity release = startPosting(R.id.input_word);
        release.findViewById(R.id.rightBtn).performClick();
        // Posting with empty fields is refused with the describe_can_not_be_empty toast before any
        // request.
        assertEquals(app.getString(R.string.describe_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.content_title)).setText("Hello");
        ((EditText) release.findViewById(R.id.content_desc)).setText("Cats purr");
        release.findViewById(R.id.rightBtn).performClick();
        // A successful post opens the group's page, whose list must then show the new word.
        Activity groupPage = follow(release);
        assertTrue(groupPage instanceof GroupContentListActivity);
        waitUntil("the word in the group's list", () -> shows(groupPage.getWindow().getDecorView(), "Cats purr"));
    }

    @Test
    public void postAPictureFromTheGallery() throws Exception {
        Activity touch = startPosting(R.id.input_picture);
        // Item 1 of the source dialog picks from the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // A 300 by 200 PNG in the app's files dir serves as the picture the user picked.
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatrixCursor row = new MatrixCursor(new String[] {"_data", "orientation"});
        row.addRow(new Object[] {picked.getPath(), "0"});
        ShadowContentResolver.registerProviderInternal("media", new MediaStand(row));
        Intent result = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // Delivers RESULT_OK with the picked picture's URI to the screen as the gallery's reply to
        // the activity it started.
        shadowOf(touch).receiveResult(shadowOf(touch).getNextStartedActivity(), Activity.RESULT_OK, result);
        touch.findViewById(R.id.choose_btn).performClick();
        // Recreated, as after a change of the phone's settings, the screen still has the picture.
        Activity effect = Robolectric.buildActivity(PictureEffectMainActivity.class, shadowOf(touch).getNextStartedActivity())
                .setup().recreate().get();
        effect.findViewById(R.id.filter_1_btn).performClick();
        // ready is the activity's own flag for a finished filter.
        waitUntil("the filter", () -> ((PictureEffectMainActivity) effect).ready);
        effect.findViewById(R.id.rightBtn).performClick();
        Activity release = follow(effect);
        release.findViewById(R.id.rightBtn).performClick();
        Activity groupPage = follow(release);
        waitUntil("the picture on the group page", () -> {
            ImageView picture = groupPage.findViewById(R.id.image);
            // A drawable not created from a resource reports -1, so this waits until a loaded
            // picture replaces any resource placeholder.
            return picture != null && picture.getDrawable() != null
                    && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1;
        });
    }

    @Test
    public void recordAnAudioClipWithAnEffectAndPostIt() throws Exception {
        Activity record = startPosting(R.id.input_audio);
        record.findViewById(R.id.record_start).performClick();
        // Advances the main looper's clock by 3.5 seconds while recording.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        record.findViewById(R.id.record_stop).performClick();
        // peek leaves the intent queued so follow can still start it below.
        Intent next = shadowOf(record).peekNextStartedActivity();
        // What the microphone recorded: the device's recorder writes the file it was given.
        String path = next.getStringExtra("path");
        Files.write(Paths.get(path), "#!AMR\nrecorded voice".getBytes());
        // Derived names, e.g. "/x/a.amr" becomes "/x/amp3.mp3" for the preview and
        // "/x/aeffect.mp3" for the effected clip.
        String preview = path.replace(".amr", "mp3.mp3"), effected = path.replace(".amr", "effect.mp3");
        // MediaInfo(3000, 0) gives each file a 3000 ms duration with no preparation delay, so the
        // posted clip shows 3".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(effected), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecordEffectActivity effect = (RecordEffectActivity) follow(record);
        // The preview counts as started once the activity's mediaPlayer exists and reports
        // playing.
        waitUntil("the preview", () -> effect.mediaPlayer != null && effect.mediaPlayer.isPlaying());
        effect.findViewById(R.id.record_effect_2_btn).performClick();
        waitUntil("the effect", () -> effect.effectIdle);
        effect.findViewById(R.id.rightBtn).performClick();
        Activity release = follow(effect);
        release.findViewById(R.id.rightBtn).performClick();
        Activity groupPage = follow(release);
        waitUntil("the clip on the group page", () -> shows(groupPage.getWindow().getDecorView(), "3\""));
    }

    @Test
    public void aGuestLovesAContentOnce() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int cats = server.state.addGroup(bob, "Cats", "Pets", 0);
        int word = server.state.addWordContent(bob, cats, "Hello", "Cats purr");
        Activity groupPage = open(GroupContentListActivity.class, new Intent().putExtra("groupId", cats));
        waitUntil("the word", () -> shows(groupPage.getWindow().getDecorView(), "Cats purr"));
        groupPage.findViewById(R.id.like_layout).performClick();
        TextView count = groupPage.findViewById(R.id.love_total_count);
        waitUntil("the love count", () -> "1".equals(count.getText().toString()));
        ImageView heart = groupPage.findViewById(R.id.content_love_iv);
        // After the love the heart icon is the red resource.
        assertEquals(R.drawable.content_love_red_icon, shadowOf(heart.getDrawable()).getCreatedFromResId());
        LoveDao loves = new LoveDao(app);
        // The love is also recorded locally, where LoveDao finds it by the content's id.
        assertTrue(loves.hasLove(word));
        loves.close();
        // A second tap is refused with the loved_content toast; after idling the looper the count
        // must still be 1.
        groupPage.findViewById(R.id.like_layout).performClick();
        assertEquals(app.getString(R.string.loved_content), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", count.getText().toString());
    }

    /** Ann's list of the contents she loved (a feed of ContentItemViews), holding the one content. */
    private MyInterestListActivity openMyInterests(int content) {
        int ann = loginAs("13800000001", "Ann");
        // The love is set on the server so Ann's loved list holds exactly this content.
        server.state.loveContent(ann, content);
        MyInterestListActivity list = open(MyInterestListActivity.class, new Intent()
                .putExtra("totalCount", 1).putExtra("curUserId", ann));
        // The list is loaded once its own item count reaches 1.
        waitUntil("the loved content", () -> list.listView.getItemCount() == 1);
        return list;
    }

    @Test
    public void playAnAudioClipResumingItsDownload() throws Exception {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int cats = server.state.addGroup(bob, "Cats", "Pets", 0);
        // A 120 KiB clip of seeded random bytes, identical on each run.
        byte[] clip = new byte[120 * 1024];
        new java.util.Random(7).nextBytes(clip);
        MyInterestListActivity loved = openMyInterests(server.state.addAudioContent(bob, cats, clip, 4));
        AbstractJsonContent content = loved.listView.getContents().get(0);
        // An earlier download stopped half way, as the app records it.
        String name = ImageUtil.cacheFileName(content.getVolumUrl());
        File local = new File(FileManager.createFile(ImageUtil.getCacheDir(), name));
        // Writes the first 61440 of the 122880 bytes, and the record below says the same.
        Files.write(local.toPath(), Arrays.copyOf(clip, clip.length / 2));
        DownloadFileInfo half = new DownloadFileInfo();
        half.setFilename(name);
        half.setCurrentLength(clip.length / 2);
        half.setTotalLength(clip.length);
        AudioFileCache audio = new AudioFileCache(app);
        audio.insert(half);
        audio.close();
        // Every data source is reported as 4000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        waitUntil("the clip's row", () -> loved.findViewById(R.id.audio_layout) != null);
        loved.findViewById(R.id.audio_layout).performClick();
        // The content's playing flag is set as soon as the row is tapped.
        assertTrue(content.isPlaying());
        // read yields null until the file is readable, which only keeps the wait going; it ends
        // when the local file equals the whole clip.
        waitUntil("the whole clip", () -> Arrays.equals(clip, read(local)));
        waitUntil("the clip played to its end", () -> {
            // Each check advances the main looper by one second, letting playback run towards its
            // end.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !content.isPlaying();
        });
    }

    @Test
    public void viewAPictureFullScreenAndSaveIt() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int cats = server.state.addGroup(bob, "Cats", "Pets", 0);
        int picture = server.state.addPictureContent(bob, cats, 0x00897B);
        MyInterestListActivity loved = openMyInterests(picture);
        waitUntil("the picture", () -> loved.findViewById(R.id.image) != null && shadowOf(
                ((ImageView) loved.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() == -1);
        loved.findViewById(R.id.image).performClick();
        Activity big = follow(loved);
        Bitmap shown = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.imag)).getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        // With external storage reported as mounted the app may save the picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        big.findViewById(R.id.dowbload_iv).performClick();
        assertEquals(app.getString(R.string.save_picture), ShadowToast.getTextOfLatestToast());
        String url = ((AbstractJsonContent) big.getIntent().getSerializableExtra("content")).getPicUrl();
        // The saved file's bytes match the server's stored file "p" plus the content's id plus
        // ".png".
        assertTrue(Arrays.equals(server.state.file("p" + picture + ".png"), read(new File(ImageUtil.getSavePath(url)))));
        // Saving the same picture again gives the picture_already_save toast.
        big.findViewById(R.id.dowbload_iv).performClick();
        assertEquals(app.getString(R.string.picture_already_save), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Set by openContentOfComment and read by the two tests that call it.
     */
    private Activity comments;
    private int cats;

    /** Ann's received comments with Bob's comment on her word, its row tapped and "open the content" chosen. */
    private void openContentOfComment(boolean removedMeanwhile) {
        int ann = loginAs("13800000001", "Ann");
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        cats = server.state.addGroup(ann, "Cats", "Pets", 0);
        server.state.addComment(bob, server.state.addWordContent(ann, cats, "Hello", "Cats purr"), "nice");
        comments = open(CommentActivity.class, new Intent());
        ListView list = comments.findViewById(R.id.comment_list);
        waitUntil("the comment", () -> shows(list, "nice"));
        // Removing the group after the list has loaded keeps the stale row tappable.
        if (removedMeanwhile) server.state.removeGroup(cats);
        // The comment's row is at position 1 of the list.
        list.performItemClick(null, 1, 1);
        // Item 0 of the row's dialog opens the commented content.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void openAContentsDetailFromAComment() {
        openContentOfComment(false);
        Activity detail = follow(comments);
        assertTrue(detail instanceof CommentContentDetailActivity);
        assertTrue(shows(detail.getWindow().getDecorView(), "Cats purr"));
        assertEquals("Cats", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // Another user's word in the same group is loved on a second group page while the detail
        // screen is open.
        server.state.addWordContent(server.state.addUser("13800000003", "secret", "Carl"), cats, "Hi", "Dogs bark");
        Activity groupPage = open(GroupContentListActivity.class, new Intent().putExtra("groupId", cats));
        waitUntil("the other word", () -> shows(groupPage.getWindow().getDecorView(), "Dogs bark"));
        groupPage.findViewById(R.id.like_layout).performClick();
        waitForTasks();
        // The detail screen still shows its own content after that love.
        assertTrue(shows(detail.getWindow().getDecorView(), "Cats purr"));
    }

    @Test
    public void aRemovedContentsDetailShowsANotice() {
        openContentOfComment(true);
        // The notice's message must equal the text of the CONTENT_REMOVE result code.
        waitUntil("the notice", () -> ResultCode.CONTENT_REMOVE.getResult().equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No activity is started for a removed content.
        assertEquals(null, shadowOf(comments).getNextStartedActivity());
    }

    /**
     * Null on an IOException, so Arrays.equals against it is false and a waiting check simply
     * retries.
     */
    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Whether a TextView under the view shows the text. */
    static boolean shows(View v, String text) {
        // Depth-first search; a TextView matches when its text contains the given text as a
        // substring.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The device's media store, as far as the gallery's answer needs it: one picked row. */
    static final class MediaStand extends ContentProvider {
        private final Cursor row;

        MediaStand(Cursor row) {
            this.row = row;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return row; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
