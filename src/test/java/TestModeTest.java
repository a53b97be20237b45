/*
 * Checks the prepared test-mode game and calls the Rules checks directly on its animals. start
 * takes the local player's first two animals on LAU as predator and burrower and the last plant
 * animal as carnPlant, and every test shares them. attacks sets one state flag and clears it
 * again, while aPlantThatDiesTakesItsSymbiontCard discards a plant from the desk.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The prepared game of the test mode, and the rules checked on its animals.
 */
class TestModeTest {
	static Animal predator, burrower, carnPlant;

	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug", "test");
		GameFixture.startGame(true, "Альфа", "Бета");
		predator = Desk.LAU.defAnimals(Player.myself).get(0);
		burrower = Desk.LAU.defAnimals(Player.myself).get(1);
		// The last animal of the plants, which must carry carn.
		carnPlant = Desk.LAU.defAnimals(Player.plants).get(Desk.LAU.defAnimals(Player.plants).size() - 1);
	}

	@Test
	void testGameIsDealt() {
		assertEquals("Альфа", Player.myself.name);
		assertEquals("Бета", Player.Players.get(1).name);
		assertTrue(Evolution.isMainPlayer);
		assertSame(Player.myself, Desk.firstPlayer);
		assertTrue(Player.Players.get(1).passed);
		long parps = Player.myself.handCards.stream().filter(c -> c.skill1.ID.equals("parp")).count();
		long spcs = Player.myself.handCards.stream().filter(c -> c.skill1.ID.equals("spcs")).count();
		// The hand must hold at least 5 parp and 4 spcs cards.
		assertTrue(parps >= 5 && spcs >= 4);
		assertTrue(predator.hasSkill("pred") && predator.hasSkill("amb"));
		assertTrue(burrower.hasSkill("burr") && burrower.hasSkill("fat"));
		assertEquals("carn", carnPlant.get(0).skill.ID);
	}

	@Test
	void attacks() {
		// a hungry burrower is no safer than any other animal
		assertTrue(Rules.letAttack(predator, burrower));
		assertFalse(Rules.letAttack(predator, predator));
		assertFalse(Rules.letAttack(predator, carnPlant));
		// With states[5] set the attack is refused; the flag is cleared so the shared animal is
		// unchanged.
		burrower.states[5] = true;
		assertFalse(Rules.letAttack(predator, burrower));
		burrower.states[5] = false;
	}

	@Test
	void aPlantThatDiesTakesItsSymbiontCard() throws Exception {
		Animal plant = Desk.LAU.defAnimals(Player.plants).get(0);
		GameFixture.onEdt(() -> {
			// spcs is added and bound to the first plant; when that plant is discarded, the
			// predator loses spcs and keeps its other traits.
			new InitGame(false).testSkill(predator, "spcs");
			predator.addPlantSpec(plant);
			plant.discard();
		});
		assertFalse(predator.hasSkill("spcs"));
		assertFalse(Desk.LAU.defAnimals(Player.plants).contains(plant));
		assertTrue(predator.hasSkill("pred") && predator.hasSkill("amb"));
	}

	@Test
	void newAnimalsAndTraits() {
		// New animals and swim are allowed on LAU but not on OCN.
		assertTrue(Rules.letNewA(Desk.LAU));
		assertFalse(Rules.letNewA(Desk.OCN));
		Skill swim = Constants.skills.get("swim");
		assertTrue(Rules.letSkillA(swim, predator, Desk.LAU));
		assertFalse(Rules.letSkillA(swim, predator, Desk.OCN));
		// pair traits go on two different animals of one player, not through letSkillA
		Skill coop = Constants.skills.get("coop");
		assertFalse(Rules.letSkillA(coop, predator, Desk.LAU));
		assertTrue(Rules.letPair(coop, predator, burrower));
		assertFalse(Rules.letPair(coop, predator, predator));
		assertFalse(Rules.letPair(coop, predator, carnPlant));
	}
}
