/*
 * Drives the app's comment screens end to end against the server state that the base class
 * provides, checking what each screen shows after each tap. commentScreenOfNewContent seeds an
 * owner, a group and one word content, opens that group page and captures the intent its comment
 * tap starts; comments() opens the comment list with that intent and waits for it to load;
 * comment() sends a text through the bar and waits for the count to move. The fields owner, group
 * and page are set by commentScreenOfNewContent, so each test calls it before logIn(owner, ...) or
 * before handing a result back to page.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs E: comments on a content, the user's comment box, deleting a comment. */
public class CommentJobsTest extends JobTest {

    /**
     * Ids returned by server.state when seeding; owner is later reused to log in as the content's
     * creator.
     */
    private int owner, group;
    /**
     * The group page activity, kept so the comment screen's result can be handed back to it and
     * its count checked.
     */
    private Activity page;

    /**
     * Reads from the activity's decor view, so ids anywhere in its window are found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at that point.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the text into the bar and taps its send button. */
    private static void send(View bar, String text) {
        ((EditText) bar.findViewById(R.id.comment_et)).setText(text);
        // The text is set before the click because the send button reads the field when tapped.
        bar.findViewById(R.id.comment_commit).performClick();
    }

    /** Owner's word content in a group; the group page opened as the app opens it; its comment tap's intent. */
    private Intent commentScreenOfNewContent() {
        // The owner and the content's group are created here; the logged-in caller may be a
        // different user.
        owner = server.state.addUser("13800000001", "secret", "Owner");
        group = server.state.addGroup(owner, "Cats", "Pets", 0);
        server.state.addWordContent(owner, group, "Hello", "first post");
        page = open(GroupContentListActivity.class, new Intent().putExtra("groupId", group));
        // The row with comment_layout exists only after the group's list has loaded.
        waitUntil("the content", () -> page.findViewById(R.id.comment_layout) != null);
        page.findViewById(R.id.comment_layout).performClick();
        // The started intent is captured rather than run, so each test can reopen the comment
        // screen with it as often as it needs, also as another user.
        return shadowOf(page).getNextStartedActivity();
    }

    /** The comment screen with its list loaded. */
    private Activity comments(Intent intent) {
        Activity comments = open(ContentCommentListActivity.class, intent);
        // The spinner turning GONE marks the list's load as finished.
        waitUntil("the comment list", () -> comments.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        return comments;
    }

    private static View row(Activity activity, int listId, int index) {
        ListView list = activity.findViewById(listId);
        // getChildAt counts children of the ListView, so index is a place among its laid-out rows;
        // the wait guarantees that child exists.
        waitUntil("row " + index, () -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    /** Comments as the logged-in user and waits until the count shows it. */
    private Activity comment(Intent intent, String text) {
        Activity comments = comments(intent);
        comments.findViewById(R.id.rightBtn).performClick();
        // The count is read before sending so the wait below can detect any change, including from
        // an empty text to "(1)".
        String count = text(comments, R.id.num_tv);
        send(comments.findViewById(R.id.comment_bar_view), text);
        waitUntil("the comment", () -> !text(comments, R.id.num_tv).equals(count));
        return comments;
    }

    /** E1: a content of the group page is commented, its creator replies; the count goes back (result 114). */
    @Test
    public void commentAndReplyFromGroupPage() {
        loginAs("13800000002", "Fan");
        Intent intent = commentScreenOfNewContent();
        // The first comment turns the empty count into "(1)".
        assertEquals("(1)", text(comment(intent, "nice"), R.id.num_tv));

        // The same intent is reused, so the owner sees the same content's comments with his own
        // login.
        logIn(owner, "13800000001", "Owner");
        Activity comments = comments(intent);
        row(comments, R.id.content_comment_list, 0).findViewById(R.id.reply_btn).performClick();
        send(comments.findViewById(R.id.reply_comment_bar_view), "thanks");
        // A reply counts as a comment, so two comments show "(2)".
        waitUntil("the reply", () -> text(comments, R.id.num_tv).equals("(2)"));
        // The reply is shown in the replied row's text, ending with the replied-to name and the
        // reply, "Fan:thanks".
        assertTrue(text(row(comments, R.id.content_comment_list, 0), R.id.comment_text).endsWith("Fan:thanks"));

        comments.findViewById(R.id.leftBtn).performClick();
        ShadowActivity shadow = shadowOf(comments);
        // Leaving with leftBtn sets result code 114 on the comment screen.
        assertEquals(114, shadow.getResultCode());
        // receiveResult simulates passing that result and its data to the group page, whose count
        // then reads "2", without parentheses.
        shadowOf(page).receiveResult(intent, 114, shadow.getResultIntent());
        waitUntil("the new count on the group page", () -> text(page, R.id.comment_total_count).equals("2"));
    }

    /** E2: the comment box lists a fan's comment; the owner replies, deletes his own one and opens the content. */
    @Test
    public void commentBoxRepliesDeletesAndOpens() {
        loginAs("13800000002", "Fan");
        Intent intent = commentScreenOfNewContent();
        comment(intent, "nice");
        logIn(owner, "13800000001", "Owner");
        comment(intent, "mine");

        Activity box = open(CommentActivity.class, new Intent());
        // More than two children are needed because rows 1 and 2 hold the two comments read below.
        waitUntil("both comments", () -> ((ListView) box.findViewById(R.id.comment_list)).getChildCount() > 2);
        // Row 1 is the owner's later comment "mine", row 2 the fan's earlier "nice".
        assertEquals("mine", text(row(box, R.id.comment_list, 1), R.id.content));
        assertEquals("nice", text(row(box, R.id.comment_list, 2), R.id.content));
        ListView list = box.findViewById(R.id.comment_list);
        list.performItemClick(row(box, R.id.comment_list, 2), 2, 2);
        // The second choice of the row's dialog, for the fan's comment, opens the reply bar.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View root = ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
        int bottom = root.getBottom();
        // Shrinking the root by 200 pixels and restoring it acts like a soft keyboard opening and
        // closing; after that the reply bar must be hidden.
        root.layout(0, 0, root.getWidth(), bottom - 200);
        root.layout(0, 0, root.getWidth(), bottom);
        waitForTasks();
        assertEquals(View.GONE, box.findViewById(R.id.content_detail_comment_bar_view).getVisibility());
        list.performItemClick(row(box, R.id.comment_list, 2), 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Reopened through the same dialog choice, the bar now sends "thanks" and hides itself
        // once the reply is sent.
        send(box.findViewById(R.id.content_detail_comment_bar_view), "thanks");
        waitUntil("the reply", () -> box.findViewById(R.id.content_detail_comment_bar_view).getVisibility() == View.GONE);

        list.performItemClick(row(box, R.id.comment_list, 1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // On the owner's own comment the second choice asks for confirmation; the positive button
        // deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the deletion "nice" moves up into row 1.
        waitUntil("the deleted comment gone", () -> text(row(box, R.id.comment_list, 1), R.id.content).equals("nice"));

        list.performItemClick(row(box, R.id.comment_list, 1), 1, 1);
        // The first dialog choice opens the commented content.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity content = follow(box);
        assertEquals(CommentContentDetailActivity.class, content.getClass());
        Activity after = comments(intent);
        // "nice" and "thanks" remain after "mine" was deleted, so the content shows "(2)".
        assertEquals("(2)", text(after, R.id.num_tv));
    }

    /** E1: a comment holding a listed bad word is refused before it is sent. */
    @Test
    public void badWordIsNotSent() {
        loginAs("13800000002", "Fan");
        Intent intent = commentScreenOfNewContent();
        send(comments(intent).findViewById(R.id.comment_bar_view), "oh shit");
        // The bad-word check refuses the text locally and shows the can_not_submit toast.
        assertEquals(app.getString(R.string.can_not_submit), ShadowToast.getTextOfLatestToast());
        // A freshly loaded comment screen shows an empty count, so nothing reached the server.
        assertEquals("", text(comments(intent), R.id.num_tv));
    }

    /** E3: the sender deletes his comment from the content's comment list. */
    @Test
    public void deleteOwnComment() {
        loginAs("13800000002", "Fan");
        Intent intent = commentScreenOfNewContent();
        Activity comments = comment(intent, "oops");
        row(comments, R.id.content_comment_list, 0).findViewById(R.id.del_btn).performClick();
        // Deleting the only comment clears the count text rather than showing "(0)".
        waitUntil("the count cleared", () -> text(comments, R.id.num_tv).isEmpty());
        assertEquals("", text(comments(intent), R.id.num_tv));
    }
}
