/*
 * Robolectric tests for the points shop: the paged product list, product details, an exchange that
 * needs an address entered in Points_address_inputActivity with an area from ChooseArear, the
 * balance check, and the exchange history. The static helpers serve and pageAfterFailure let a
 * test replace a backend handler with one fed from a list it can still change and switch to
 * failing. They then run a three-step load-more: a network failure, a load that finds no new rows,
 * and a load after new rows are added. Each test sets Dapplication.userId to 1, whose balance
 * starts at 120 points.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Points_product_details;
import com.mrwujay.cascade.activity.ChooseArear;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PointsTest extends AppTestBase {

    /** Serves rows for c/a on t's stand-in, failing on the network while down[0] is set. */
    static boolean[] serve(AppTestBase t, String c, String a, List<JsonElement> rows) {
        // A one-element array, because the lambda can capture only an effectively final variable
        // while the caller must still flip the flag later.
        boolean[] down = {false};
        t.backend.register(c, a, r -> {
            if (down[0]) throw new RuntimeException("network down");
            // Pages come from the live rows list, so rows the caller adds later appear on the next
            // request.
            return r.page(rows);
        });
        return down;
    }

    /**
     * Below a first page of ten, a load-more at the footer fails on the network, the next finds no more
     * rows, and once more rows are there the next brings them.
     */
    static void pageAfterFailure(AppTestBase t, AbsListView.OnScrollListener screen, ListView list, boolean[] down,
                                 List<JsonElement> rows, List<JsonElement> more) {
        for (int step = 0; step < 3; step++) {
            // Step 0 fails on the network, step 1 finds no new rows, and step 2 adds more just
            // before its scroll.
            down[0] = step == 0;
            if (step == 2) rows.addAll(more);
            // First 1 plus 10 visible equals the total of 11, so the footer is the last visible
            // item and the idle that follows asks for the next page.
            screen.onScroll(list, 1, 10, 11);
            screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            t.settle();
        }
        // Ten rows, the footer, and the added rows; with two more rows that makes 13.
        t.loaded(list, 11 + more.size());
    }

    @Test
    public void productsPagedDetailsAndExchange() {
        Dapplication.userId = "1";
        Points_ProductList_Activity shop = start(Points_ProductList_Activity.class);
        ListView list = shop.findViewById(R.id.listView_quznzi);
        // Ten products and the footer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        // scrolled to the footer: the list reports its last row, then the idle state
        shop.onScroll(list, 1, 10, 11);
        shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds two products, which makes 13.
        waitFor(() -> list.getAdapter().getCount() == 13);
        // A null view is enough for this click: position 0 opens the first product, P001.
        list.performItemClick(null, 0, 0);
        Intent toDetails = waitForStarted(shop);
        assertEquals("P001", toDetails.getStringExtra("pid"));
        Points_product_detailsActivity details = follow(toDetails);
        waitFor(() -> text(details, R.id.tv_product_name).equals("婴儿湿巾"));
        assertEquals("50积分", text(details, R.id.tv_product_point));
        assertEquals("80抽 无香型", text(details, R.id.tv_product_desc));
        click(details, R.id.tv_exchange);
        Points_product_exchangeActivity exchange = follow(waitForStarted(details));
        assertEquals("50", text(exchange, R.id.tv_price));

        click(exchange, R.id.points_product_duihuan);
        // Exchanging before an address is entered gives a toast, with no wait.
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
        click(exchange, R.id.ll_input_address);
        Intent toAddress = waitForStarted(exchange);
        Points_address_inputActivity address = follow(toAddress);
        type(address, R.id.editText1, "小美");
        type(address, R.id.editText2, "13800000001");
        click(address, R.id.textView2);
        // A name and phone without a detailed address are refused when saving.
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        type(address, R.id.editText3, "幸福路1号");
        click(address, R.id.textView1);
        Intent toArea = waitForStarted(address);
        ChooseArear area = follow(toArea);
        click(area, R.id.btn_confirm);
        // Returns the chosen area to the address screen, as its result for toArea.
        returnResult(address, toArea, area);
        click(address, R.id.textView2);
        assertTrue(address.isFinishing());
        // The finished address screen's result goes back to the exchange screen, which can then
        // submit.
        returnResult(exchange, toAddress, address);
        click(exchange, R.id.points_product_duihuan);
        waitForToast("兑换成功");
        // 120 points minus the product's 50 leaves 70.
        assertEquals("70", backend.user("1").get("point").getAsString());

        Points_history_Activity history = start(Points_history_Activity.class);
        ListView records = history.findViewById(R.id.listView_quznzi);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2);
        assertEquals("婴儿湿巾", text(history, R.id.tv_points_history_name));
        assertTrue(text(history, R.id.tv_points_history_number).endsWith("P001"));
    }

    @Test
    public void exchangeBeyondBalanceRefused() {
        Dapplication.userId = "1";
        Points_product_detailsActivity details = start(Points_product_detailsActivity.class, new Intent().putExtra("pid", "P012"));
        waitFor(() -> text(details, R.id.tv_product_point).equals("500积分"));
        click(details, R.id.tv_exchange);
        Points_product_exchangeActivity exchange = follow(waitForStarted(details));
        Intent address = new Intent().putExtra("shouhuoren", "小美").putExtra("mobile", "13800000001")
                .putExtra("province", "北京市").putExtra("city", "北京市").putExtra("county", "朝阳区").putExtra("addr", "幸福路1号");
        click(exchange, R.id.ll_input_address);
        // -1 is Activity.RESULT_OK; the address goes straight back as a result, without the
        // address screen.
        shadowOf(exchange).receiveResult(waitForStarted(exchange), -1, address);
        click(exchange, R.id.points_product_duihuan);
        waitForToast("积分不足");
        // P012 costs 500, more than the 120 held, so the balance stays the same and no "orders"
        // entry is created.
        assertEquals("120", backend.user("1").get("point").getAsString());
        assertFalse(backend.db().has("orders"));
    }

    @Test
    public void emptyShopScrolledThenStocked() {
        Dapplication.userId = "1";
        // Keeps the full product list for serving later, and starts with none so the empty view
        // shows.
        JsonArray products = backend.db().getAsJsonArray("products");
        backend.db().add("products", new JsonArray());
        ActivityController<Points_ProductList_Activity> c = Robolectric.buildActivity(Points_ProductList_Activity.class).setup();
        Points_ProductList_Activity shop = c.get();
        ListView list = shop.findViewById(R.id.listView_quznzi);
        waitFor(() -> shop.findViewById(R.id.rel_meishuju).getVisibility() == View.VISIBLE);
        // An idle scroll while the list has no rows.
        shop.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The first ten products go out as page 1 through serve; products 10 and 11 come later,
        // through pageAfterFailure.
        List<JsonElement> rows = new ArrayList<>(products.asList().subList(0, 10));
        boolean[] down = serve(this, "product", "filter", rows);
        // Resuming reloads page 1, now with stock.
        c.pause().resume();
        loaded(list, 11);
        assertEquals(View.VISIBLE, list.getVisibility());
        pageAfterFailure(this, shop, list, down, rows, products.asList().subList(10, 12));
    }

    @Test
    public void historyShownAfterEmptyAndFailedPageAskedAgain() {
        Dapplication.userId = "1";
        ActivityController<Points_history_Activity> c = Robolectric.buildActivity(Points_history_Activity.class).setup();
        Points_history_Activity history = c.get();
        waitFor(() -> history.findViewById(R.id.rel_meishuju).getVisibility() == View.VISIBLE);
        List<JsonElement> orders = new ArrayList<>();
        // Twelve identical orders: ten go on the first page and two are added during
        // pageAfterFailure.
        for (int i = 0; i < 12; i++) {
            orders.add(JsonParser.parseString("{\"name\": \"婴儿湿巾\", \"point\": \"50\", \"pcode\": \"P001\", \"regtime\": \"1700000000\"}"));
        }
        List<JsonElement> rows = new ArrayList<>(orders.subList(0, 10));
        boolean[] down = serve(this, "order", "plist", rows);
        // The first resume happened with no orders served; this one loads the ten rows served by
        // the new handler.
        c.pause().resume();
        ListView list = loaded(history.findViewById(R.id.listView_quznzi), 11);
        assertEquals(View.VISIBLE, list.getVisibility());
        pageAfterFailure(this, history, list, down, rows, orders.subList(10, 12));
    }
}
