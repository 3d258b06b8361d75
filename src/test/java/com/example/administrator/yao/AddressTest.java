/*
 * Drives the address screens from the Me tab with USER1 logged in and checks the list by consignee
 * name through the base's consignees helper. The first test goes from the list to SetAddress and
 * SelectArea and back with returnTo. It then edits and deletes the same entry, finding its row
 * again by name each time. The second test makes the server refuse the list by storing an invalid
 * token, then restores the token and reloads. The third test parses the replies of the address
 * endpoints directly with JsonUtil.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import info.AddressInfo;
import lanlavik.YaoApp;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import util.JsonUtil;

/** Addresses from the Me tab: list, add with a community search, edit, delete, the empty-field check. */
public class AddressTest extends ShopTestBase {

    @Test
    public void addEditAndDeleteAnAddress() {
        // USER1 has the preset address for 张三, which every step here expects to stay in the list.
        MainActivity main = login(startApp(), USER1);
        tap(main, R.id.main_me);
        tap(main, R.id.more_page_row1);
        AddressManagement addresses = next(main, AddressManagement.class);
        ListView listView = addresses.findViewById(R.id.listview);
        // The list fills from the server, so its content is waited for.
        waitUntil(() -> consignees(listView).contains("张三"));

        tap(addresses, R.id.new_address);
        SetAddress setAddress = next(addresses, SetAddress.class);
        // nanoTime makes the name unique, so the new row can be told apart from rows already in
        // the list.
        String name = "收货人" + System.nanoTime() % 100000;
        type(setAddress, R.id.consignee, name);
        type(setAddress, R.id.phone_num, "13712345678");
        type(setAddress, R.id.detailed_address, "8号楼101");
        tap(setAddress, R.id.keep_address);
        // The toast is read at once, without waiting, so the missing-area check happens on the tap
        // itself.
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        tap(setAddress, R.id.select_area);
        SelectArea selectArea = next(setAddress, SelectArea.class);
        type(selectArea, R.id.area, "翠苑");
        ListView areas = selectArea.findViewById(R.id.listview);
        waitUntil(() -> areas.getAdapter().getCount() == 2);
        // Searching 翠苑 yields two communities; position 1 is the second one, 翠苑二区, as the check
        // after returning confirms.
        areas.performItemClick(null, 1, 1);
        returnTo(setAddress, selectArea);
        assertEquals("翠苑二区", text(setAddress, R.id.select_area));
        tap(setAddress, R.id.keep_address);
        waitUntil(setAddress::isFinishing);
        assertEquals("保存地址成功！", ShadowToast.getTextOfLatestToast());
        returnTo(addresses, setAddress);
        waitUntil(() -> consignees(listView).contains(name));

        // The row is found by name because the new entry's position depends on what else is
        // listed.
        int row = consignees(listView).indexOf(name);
        listView.performItemClick(null, row, row);
        // Tapping a row opens SetAddress prefilled with the saved area and detail.
        SetAddress edit = next(addresses, SetAddress.class);
        assertEquals("翠苑二区", text(edit, R.id.select_area));
        assertEquals("8号楼101", text(edit, R.id.detailed_address));
        type(edit, R.id.consignee, name + "改");
        tap(edit, R.id.keep_address);
        waitUntil(edit::isFinishing);
        returnTo(addresses, edit);
        waitUntil(() -> consignees(listView).contains(name + "改"));
        // Editing replaces the entry rather than adding a second one.
        assertFalse(consignees(listView).contains(name));

        row = consignees(listView).indexOf(name + "改");
        listView.performItemClick(null, row, row);
        SetAddress drop = next(addresses, SetAddress.class);
        // Delete is reached from the same edit screen.
        tap(drop, R.id.delete);
        waitUntil(drop::isFinishing);
        assertEquals("删除地址成功！", ShadowToast.getTextOfLatestToast());
        returnTo(addresses, drop);
        waitUntil(() -> !consignees(listView).contains(name + "改"));
        // Only the new entry is removed; 张三 is still there.
        assertTrue(consignees(listView).contains("张三"));
    }

    @Test
    public void aListTheShopRefusesCanBeReloaded() {
        MainActivity main = login(startApp(), USER1);
        String token = YaoApp.getUserInfo().getUser_checked();
        // An invalid token in the app's user preferences makes the server refuse the list, and the
        // real token is kept so it can be restored.
        YaoApp.getSpUserInfo().edit().putString("user_checked", "expired").commit();
        tap(main, R.id.main_me);
        tap(main, R.id.more_page_row1);
        AddressManagement addresses = next(main, AddressManagement.class);
        // A refused list shows the reload view and hides the loading view.
        waitUntil(() -> addresses.findViewById(R.id.reload).isShown());
        assertFalse(addresses.findViewById(R.id.load).isShown());
        YaoApp.getSpUserInfo().edit().putString("user_checked", token).commit();
        // With the real token back, reload fetches the list again.
        tap(addresses, R.id.reload);
        waitUntil(() -> consignees(addresses.findViewById(R.id.listview)).contains("张三"));
    }

    @Test
    public void addressParsers() throws Exception {
        login(startApp(), USER1);
        JsonUtil json = new JsonUtil();
        // Index 2 of each judged reply is the retval the address parsers read.
        String list = json.Judge(post("https://api.pharmacy.example/buy.php?app=address"))[2];
        ArrayList<AddressInfo> infos = json.getAddressInfoList(list);
        assertTrue(infos.size() >= 1);
        String one = json.Judge(post("https://shop.example/buy.php?app=address&act=get_default_addr"))[2];
        AddressInfo info = json.getAddressInfo(one);
        assertEquals("张三", info.getConsignee());
        assertEquals("阳光花园", info.getComm_name());
        assertEquals("1", info.getAddr_id());

        // Renaming the comm_name key leaves the entry incomplete, so getAddressInfo returns null
        // and the list parser drops it, giving an empty list rather than null.
        String noName = one.replace("\"comm_name\"", "\"x\"");
        assertNull(json.getAddressInfo(noName));
        assertEquals(0, json.getAddressInfoList("[" + noName + "]").size());
        // Empty input yields null rather than an exception.
        assertNull(json.getAddressInfo(""));
    }
}
