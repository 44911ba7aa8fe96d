package game;

/**
 * The rules for four seats with two decks of 108: 25 cards each and 8 at the bottom. Everything
 * else is ClassicRules' with two decks: bombs of 4 to 8 cards (more cards beat fewer), and the
 * rocket is all four jokers.
 */
public class ExtendedRules extends ClassicRules {
    public ExtendedRules() {
        super(4, 2, 25, 8);
    }
}
