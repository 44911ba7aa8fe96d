package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	@Test
	public void startRunsIntroLoadingTitleToMainMenu() {
		Phone p = Phone.start();
		p.frames(2);
		p.press(Phone.FIRE);
		assertEquals(78, ((Integer) p.get("com.dralatec.pub.GameCanvas", "volume")).intValue());
		p.until("screen", 0, 100);
		p.until("screen", 3, 200);
		p.press(Phone.FIRE);
		p.press(Phone.FIRE);
		p.until("screen", 4, 50);
	}
}
