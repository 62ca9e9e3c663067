/*
 * Compares each resource id that the app's code writes as a hex literal with the generated R
 * field, one assertion per id, so a resource change that renumbers any of them fails this test.
 */
package winter.whatsapp.statussaver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Java code names these resources by number: the built R must keep the same values. */
public class ResourceIdsTest {
    @Test
    public void literalIdsMatchTheBuiltResources() {
        // Expected literal first, built value second; when one differs, the number written in the
        // code and the resources no longer agree.
        assertEquals(0x7f070091, R.dimen.dialog_width);
        assertEquals(0x7f070092, R.dimen.dialog_width_margin);
        assertEquals(0x7f0c0039, R.layout.dialog_help);
        assertEquals(0x7f09010d, R.id.tv_got_it);
        assertEquals(0x7f0c0065, R.layout.dialog_no_ad_reward);
        assertEquals(0x7f090199, R.id.ll_watch_video);
        assertEquals(0x7f09011f, R.id.ll_purchase);
        assertEquals(0x7f09018e, R.id.pb_video_loading);
        assertEquals(0x7f090198, R.id.tv_no_ad_message);
        assertEquals(0x7f09007b, R.id.iv_close);
        assertEquals(0x7f10003a, R.string.action_share);
        assertEquals(0x7f10003e, R.string.app_name);
        assertEquals(0x7f10008a, R.string.invite_share_tips);
        assertEquals(0x7f100118, R.string.no_ad_reward_done);
        assertEquals(0x7f100119, R.string.no_ad_reward_fail);
        assertEquals(0x7f100120, R.string.no_ad_video_loading);
        assertEquals(0x7f100127, R.string.no_ad_watch_video_tip);
    }
}
