/*
 * Robolectric tests that drive the Hospital tab and the Doctor screen by tapping through their
 * fragments, then check the list rows, dialogs and started intents. A last test calls the JsonUtil
 * parsers directly on pages fetched with YaoHttpClient. Loading runs asynchronously, so each UI
 * step polls with waitUntil before it asserts. Rows are compared as the texts of a freshly built
 * row view, gathered depth-first by texts and joined by "|" in row.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import contorl.LoadMoreListView;
import fragment.DoctorFragment;
import fragment.HealthFragment;
import fragment.HospitalFragment;
import fragment.SShoppingFragment;
import info.DoctorInfo;
import info.HeathInfo;
import net.YaoHttpClient;
import util.JsonUtil;

/** The Hospital tab (doctors, health articles, WebActivity) and the Doctor screen, against the shop stand-in. */
public class HospitalTest extends ShopTestBase {
    /**
     * Base page addresses used only by the parser test; doGet adds the page parameter to each.
     */
    private static final String DOCTORS = "http://yao.example/buy.php?app=doctor&act=index";
    private static final String ARTICLES = "http://yao.example/buy.php?app=article&act=index";

    @Test
    public void doctorsPageRefreshAndDial() throws Exception {
        MainActivity main = startApp();
        tap(main, R.id.main_hospital);
        Fragment hospital = find(main.getSupportFragmentManager().getFragments(), HospitalFragment.class);
        SwipeRefreshLayout doctors = (SwipeRefreshLayout) find(hospital.getChildFragmentManager().getFragments(), DoctorFragment.class)
                .getView();
        LoadMoreListView list = (LoadMoreListView) doctors.findViewById(R.id.listview);
        waitUntil(() -> rows(list) == 10);
        assertEquals("王建国|主任医师|内科|从事内科临床工作8年，擅长常见病、多发病的诊治与用药指导。", row(list, 0));
        // The row view is built with a null convertView, so the wait checks that the image loader
        // fills a newly inflated row, not one the list already holds.
        ImageView logo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.logo);
        waitUntil(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96); // doc.png, not the 8px placeholder
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 12);
        assertEquals("孙燕|主治医师|中医科|从事中医科临床工作19年，擅长常见病、多发病的诊治与用药指导。", row(list, 11));
        scrollToEnd(list); // next_link was empty: nothing more is asked for
        assertFalse(list.isLoading());
        // Refreshing drops the 12 rows back to the first page's 10.
        pullToRefresh(doctors, list);
        waitUntil(() -> rows(list) == 10);
        scrollToEnd(list); // page 2 again after the refresh
        waitUntil(() -> rows(list) == 12);

        // In this data the phone number ends in the row position plus one: position 2 shows the
        // number ending in 3, and position 4 the one ending in 5.
        list.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("拨打电话", text(dialog, R.id.dialog_title));
        assertEquals("4008000003", text(dialog, R.id.dialog_message));
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling must start no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The message is read from the same Dialog object as before, so a second row click must
        // reuse and re-show that instance rather than create a new one.
        list.performItemClick(null, 4, 4);
        assertEquals("4008000005", text(dialog, R.id.dialog_message));
        // Only the positive button starts the dialer, with a "tel:" URI built from the shown
        // number.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000005", dial.getDataString());
    }

    @Test
    public void healthArticlesAndReadingOne() throws Exception {
        MainActivity main = startApp();
        tap(main, R.id.main_hospital);
        Fragment hospital = find(main.getSupportFragmentManager().getFragments(), HospitalFragment.class);
        SwipeRefreshLayout health = (SwipeRefreshLayout) find(hospital.getChildFragmentManager().getFragments(), HealthFragment.class)
                .getView();
        LoadMoreListView list = (LoadMoreListView) health.findViewById(R.id.listview);
        View doctorList = find(hospital.getChildFragmentManager().getFragments(), DoctorFragment.class).getView()
                .findViewById(R.id.listview);
        // Waiting for the doctor list first makes sure the Hospital tab has finished its own first
        // load, so the empty article list below really means "not loaded yet".
        waitUntil(() -> rows((ListView) doctorList) == 10);
        assertEquals(0, rows(list)); // not loaded before it is shown
        // Showing the health tab is what starts its first load.
        hospital.getView().findViewById(R.id.health).performClick();
        waitUntil(() -> rows(list) == 10);
        assertEquals("发烧了该怎么办|体温超过38.5度时可以考虑使用退烧药。|2026-12-02 09:00", row(list, 1));
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 12);
        hospital.getView().findViewById(R.id.doctor).performClick();
        hospital.getView().findViewById(R.id.health).performClick();
        // Idling a second gives any reload a chance to begin before the test asserts that none
        // did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(health.isRefreshing()); // shown again: no reload
        assertEquals(12, rows(list));
        pullToRefresh(health, list);
        waitUntil(() -> rows(list) == 10);

        // The WebView gets its HTML through loadDataWithBaseURL after the activity starts, hence
        // the wait. The HTML begins with the title as a heading, followed by the summary as a
        // paragraph.
        list.performItemClick(null, 1, 1);
        WebActivity web = next(main, WebActivity.class);
        assertEquals("发烧了该怎么办", text(web, R.id.title));
        WebView page = (WebView) web.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data
                .startsWith("<h3>发烧了该怎么办</h3><p>体温超过38.5度时可以考虑使用退烧药。</p>"));
        tap(web, R.id.back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void doctorScreenFromGoodsCallButton() {
        MainActivity main = startApp();
        tap(main, R.id.main_sshopping);
        ListView sale = (ListView) find(main.getSupportFragmentManager().getFragments(), SShoppingFragment.class).getView()
                .findViewById(R.id.listview);
        waitUntil(() -> rows(sale) > 0);
        sale.performItemClick(null, 0, 0);
        GoodsDetails details = next(main, GoodsDetails.class);
        // Waiting for the bottom bar means the details have loaded before the call button is
        // tapped.
        waitUntil(() -> details.findViewById(R.id.bottom_bar).isShown());
        tap(details, R.id.call);
        Doctor doctor = next(details, Doctor.class);
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.back).getVisibility());
        ViewPager pager = (ViewPager) doctor.findViewById(R.id.viewpager);
        List<Fragment> pages = doctor.getSupportFragmentManager().getFragments();
        ListView doctors = (ListView) find(pages, DoctorFragment.class).getView().findViewById(R.id.listview);
        ListView articles = (ListView) find(pages, HealthFragment.class).getView().findViewById(R.id.listview);
        waitUntil(() -> rows(doctors) == 10);
        assertEquals("王建国|主任医师|内科|从事内科临床工作8年，擅长常见病、多发病的诊治与用药指导。", row(doctors, 0));
        // The selected tab's label turns green and the other one text_black6; page 1 of the pager
        // is health, page 0 doctors.
        int green = doctor.getResources().getColor(R.color.green), grey = doctor.getResources().getColor(R.color.text_black6);
        tap(doctor, R.id.health);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(green, ((TextView) doctor.findViewById(R.id.health)).getCurrentTextColor());
        assertEquals(grey, ((TextView) doctor.findViewById(R.id.doctor)).getCurrentTextColor());
        waitUntil(() -> rows(articles) == 10);
        tap(doctor, R.id.doctor);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(green, ((TextView) doctor.findViewById(R.id.doctor)).getCurrentTextColor());
        assertEquals(grey, ((TextView) doctor.findViewById(R.id.health)).getCurrentTextColor());
        tap(doctor, R.id.back);
        assertTrue(doctor.isFinishing());
    }

    @Test
    public void parsersReadStandInPagesAndStopAtMissingKeys() {
        JsonUtil json = new JsonUtil();
        YaoHttpClient client = new YaoHttpClient();
        String[] first = json.Judge(client.doGet(new String[]{"page"}, new String[]{"1"}, DOCTORS));
        assertEquals("true", first[0]);
        ArrayList<DoctorInfo> doctors = json.getDoctorList(first[2]);
        assertEquals(10, doctors.size());
        DoctorInfo doctor = doctors.get(0);
        assertEquals("http://yao.example/img/doc.png|王建国|主任医师|内科|4008000001", doctor.getLogo() + "|"
                + doctor.getDoctor_name() + "|" + doctor.getGrade() + "|" + doctor.getDepartment() + "|" + doctor.getNum());
        // Page one's next_link points at page two, while the last page's next_link is an empty
        // string rather than null.
        assertTrue(json.getPageInfo(first[2]).getNext_link().endsWith("page=2"));
        String[] last = json.Judge(client.doGet(new String[]{"page"}, new String[]{"2"}, DOCTORS));
        assertEquals(2, json.getDoctorList(last[2]).size());
        assertEquals("", json.getPageInfo(last[2]).getNext_link());

        String[] articlePage = json.Judge(client.doGet(new String[]{"page"}, new String[]{"2"}, ARTICLES));
        ArrayList<HeathInfo> articles = json.getHeathList(articlePage[2]);
        assertEquals(2, articles.size());
        assertEquals("12|药品的正确保存方法|http://yao.example/img/art.png", articles.get(1).getId() + "|"
                + articles.get(1).getTitle() + "|" + articles.get(1).getLogo());
        assertEquals("", json.getPageInfo(articlePage[2]).getNext_link());

        // A list held as array text is read too; an entry missing a key ends the list there; no page, no next_link.
        String doctor1 = "{\"id\":\"1\",\"logo\":\"l\",\"doctor_name\":\"甲\",\"grade\":\"g\",\"department\":\"d\","
                + "\"phone_number\":\"1\",\"introduction\":\"i\"}";
        // The escaping turns the array into a JSON string value, so doctors_list here is text
        // holding an array, and the parser reads that form as well.
        String text = "{\"doctors_list\":\"[" + doctor1.replace("\"", "\\\"") + "]\",\"page\":{\"next_link\":\"x\"}}";
        assertEquals("甲", json.getDoctorList(text).get(0).getDoctor_name());
        // The second entry lacks introduction. Only one doctor comes back, so parsing stops at the
        // first bad entry instead of skipping it or failing.
        String broken = "{\"doctors_list\":[" + doctor1 + "," + doctor1.replace(",\"introduction\":\"i\"", "") + "]}";
        assertEquals(1, json.getDoctorList(broken).size());
        // With no page object at all, next_link stays null, unlike the empty string a last page
        // gives.
        assertNull(json.getPageInfo(broken).getNext_link());
        // An article entry that has only id and title yields no articles.
        assertEquals(0, json.getHeathList("{\"articles_list\":[{\"article_id\":\"1\",\"title\":\"t\"}]}").size());
    }

    /** The texts row {@code position} shows, joined by "|". */
    private static String row(ListView list, int position) {
        // Each call inflates a new row, because the convertView is null.
        return String.join("|", texts(list.getAdapter().getView(position, null, list), new ArrayList<>()));
    }

    /**
     * Pre-order walk that appends the text of every TextView, including subclasses such as Button,
     * in child-index order. Any other view, such as an ImageView, adds nothing. It returns the
     * list passed in, so it can seed and collect in one call.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
