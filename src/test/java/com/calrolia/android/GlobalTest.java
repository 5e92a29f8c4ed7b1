/*
 * Checks the page-range and access-tag helpers of Global_function against documents built in
 * memory from JSON. doc always builds the same five-page document and varies only the blurred
 * range, the teaser range and its single tag. The second test depends on call order: it moves from
 * no stored tags, to a stored tag, to a recorded purchase, and the checks change at each step.
 */
package com.calrolia.android;

import static org.junit.Assert.*;

import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Documents_pojo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    /**
     * The page count "5" is the upper bound of the loop in pageRanges. The document carries
     * exactly one tag, and its last list is empty.
     */
    private Documents_pojo doc(String blurred, String teaser, String tag) throws Exception {
        JSONObject o = new JSONObject().put("id", "d1").put("title", "T").put("pages", "5")
                .put("magazine_premium_blurred_page_range", blurred).put("magazine_page_teaser_page_range", teaser);
        return new Documents_pojo(MyApplication.getInstance(), o, Collections.singletonList(tag), Collections.<String>emptyList());
    }

    @Test
    public void pageRanges() throws Exception {
        // Entries are separated by commas and a dash spans pages inclusively, so "1,3-4" blurs
        // pages 1, 3 and 4 and leaves 2 and 5. The expected array is read at index p - 1.
        Documents_pojo d = doc("1,3-4", "4", "x");
        boolean[] blurred = {true, false, true, true, false};
        for (int p = 1; p <= 5; p++)
            assertEquals("page " + p, blurred[p - 1], Global_function.isSplitBlurredPage(d, p));
        // Teaser visibility depends on the page number set on the document. Page 4 falls in the
        // range "4"; page 3 does not.
        d.setPage_no(4);
        assertTrue(Global_function.isTeaserVisible(d));
        d.setPage_no(3);
        assertFalse(Global_function.isTeaserVisible(d));
        // An empty range blurs no page.
        assertFalse(Global_function.isSplitBlurredPage(doc("", "", "x"), 1));
    }

    @Test
    public void accessTagsNeedStoredTagAndLocalPurchase() throws Exception {
        DatabaseHelper db = MyApplication.getInstance().getDatabase();
        Documents_pojo premium = doc("", "", "premium");
        Documents_pojo other = doc("", "", "other");
        assertFalse(Global_function.hasAccessTags(db, premium));

        // Each access_tags entry pairs a tag name with a store product id. Once "premium" is
        // stored, only documents carrying that tag pass hasAccessTags.
        Global_function.addAccessTagsIap(new JSONObject("{\"access_tags\":[{\"name\":\"premium\",\"gp_product_id\":\"com.t.premium\"}]}"));
        assertTrue(Global_function.hasAccessTags(db, premium));
        assertFalse(Global_function.hasAccessTags(db, other));
        // hasAccessTagsIap also needs a recorded purchase of the product id paired with the
        // document's tag, so buying an unrelated product id leaves it false.
        assertFalse("no purchase yet", Global_function.hasAccessTagsIap(premium));

        Global_function.addIaAppPurchase("com.t.unrelated", "purchase", "true");
        assertFalse(Global_function.hasAccessTagsIap(premium));
        Global_function.addIaAppPurchase("com.t.premium", "purchase", "true");
        assertTrue(Global_function.hasAccessTagsIap(premium));
        assertFalse(Global_function.hasAccessTagsIap(other));
    }
}
