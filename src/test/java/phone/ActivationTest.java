package phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import billing.BillingStandIn;

/** The activation flow 122 → 121 → 120, entered as the code offers, against a local billing server. */
public class ActivationTest {

	/**
	 * Main menu, or a quick game in play (state 7), then GameMenu.setNextScreen(122) through the
	 * MIDlet's class loader.
	 */
	private static Phone toPrompt(HttpServer billing, boolean inPlay) throws Exception {
		System.setProperty("billing.host", "127.0.0.1:" + billing.getAddress().getPort());
		Phone p = Phone.toMenu();
		if (inPlay) {
			p.press(Phone.FIRE);
			p.play(7);
		}
		p.midlet.getClass().getClassLoader().loadClass("game.GameMenu").getMethod("setNextScreen", int.class)
				.invoke(null, 122);
		p.until("screen", 122, 5);
		return p;
	}

	/** Left soft key on the prompt: 121 at once, then 120 once the answer is in. */
	private static String activate(Phone p) {
		p.press(Phone.SOFT1);
		assertEquals(121, p.screen());
		for (int i = 0; i < 500 && p.screen() != 120; i++) {
			p.frames(1);
			Phone.sleep(10);
		}
		assertEquals(120, p.screen());
		p.frames(25); // a timed game message (25 frames at most) may still cover the screen
		return (String) p.get(p.get(p.get("com.dralatec.pub.GameCanvas", "menu"), "activation"), "responseText");
	}

	/** The soft key row of the last frame reads left and right (null: none). */
	private static void softKeys(Phone p, String left, String right) {
		Image ref = Image.createImage(240, 320);
		Graphics g = ref.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.drawString(left, 6, 301, Graphics.LEFT | Graphics.TOP);
		if (right != null) {
			g.drawString(right, 234, 301, Graphics.RIGHT | Graphics.TOP);
		}
		int[] want = new int[240 * 20], got = new int[240 * 20];
		ref.getRGB(want, 0, 240, 0, 300, 240, 20);
		p.image.getRGB(got, 0, 240, 0, 300, 240, 20);
		for (int i = 0; i < want.length; i++) { // lit pixels only: the edges' smoothing varies
			want[i] &= 0x80;
			got[i] &= 0x80;
		}
		assertArrayEquals(want, got);
	}

	@Test
	public void unpaidAnswerGoesBackOrExitsAndAFailedPostSaysSo() throws Exception {
		HttpServer billing = BillingStandIn.start(0);
		Phone p = toPrompt(billing, false);
		assertEquals("您还没有订购本业务，请先订购（状态码：115）", activate(p));
		assertEquals("sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_CP_SERVICE_ID&channelId=YOUR_CHANNEL_ID",
				BillingStandIn.lastRequest);
		softKeys(p, "返回", "退出");
		p.press(Phone.SOFT1);
		assertEquals(122, p.screen());

		billing.stop(0);
		assertEquals("激活失败（状态码：2），请返回重试", activate(p));
		softKeys(p, "返回", "退出");
		p.press(Phone.SOFT2);
		p.awaitEnd();
	}

	@Test
	public void paidAnswerFromTestServerContinuesTheGameInPlay() throws Exception {
		HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		paid.createContext("/bizcontrol/OrderSingleGame", x -> {
			byte[] answer = "hRet=0\r\nstatus=1300\r\n".getBytes("UTF-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		paid.start();
		try {
			Phone p = toPrompt(paid, true);
			assertEquals(7, p.state());
			assertEquals("您已购买成功，本次激活扣费12元,请继续游戏。（状态码：1300）", activate(p));
			softKeys(p, "继续", null);
			p.press(Phone.SOFT1);
			assertEquals(7, p.screen());
			assertEquals(7, p.state());
			// The round goes on: a seat plays, or the player's turn marker (drawn last) ticks.
			String turn = p.get(p.game(), "currentPlayer") + "/" + p.get(p.game(), "turnIndicatorTick");
			p.frames(41); // the marker cycles 11 or 20 frames
			assertNotEquals(turn, p.get(p.game(), "currentPlayer") + "/" + p.get(p.game(), "turnIndicatorTick"));
		} finally {
			paid.stop(0);
		}
	}
}
