/*
 * Keeps one player's animals in a list; every add, at the end or at an index, sets the animal's
 * owner to that player, and a null entry is stored without an owner.
 */
import java.util.ArrayList;

public class Animals extends ArrayList<Animal> {
	public Player pl;
	//-----------------------------------------------------------
	public Animals(Player ply) {
		pl=ply;
	}

	//-----------------------------------------------------------
	public boolean add(Animal anm) {
		super.add(anm);
		if (anm != null)
			anm.pl = pl;
		return true;
	}

	//-----------------------------------------------------------
	public void add(int idx, Animal anm) {
		super.add(idx, anm);
		if (anm != null)
			anm.pl = pl;
	}
}
