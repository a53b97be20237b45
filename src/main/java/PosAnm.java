/**
 * Position of an animal. Consists of: the position in the Animals object, the player and the continent.
 */

public class PosAnm
{
   int idx;
   Player pl;
   Continent cnt;

   public PosAnm(int index, Player player, Continent continent)
   {
      idx = index;
      pl = player;
      cnt = continent;
   }

   /**
    * The list is looked up through the continent on every call, so idx must still be a valid
    * position in it.
    */
   public Animal getAnimal()
   {
      return getAnms().get(idx);
   }

   public Animals getAnms()
   {
      return cnt.defAnimals(pl);
   }
}
