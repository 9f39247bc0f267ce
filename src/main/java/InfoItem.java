/**
 * Fixed-width (120 px) list row whose height follows ObjectPool.itemHeight and whose painting goes
 * to the owning pool's drawInfo, anchored 60 px right and half a row down.
 */
public final class InfoItem extends ListItem {

	private ObjectPool owner;
	
	public InfoItem(ItemList parent, ObjectPool owner) {
		super(null, -1, parent, -1);
		this.owner = owner;
	}

	public final int getWidth() {
		return 120;
	}

	public final int getHeight() {
		return ObjectPool.itemHeight;
	}

	public final void paintContent(int x, int y, boolean selected) {
		owner.drawInfo(x + 60, y + (ObjectPool.itemHeight >> 1), false);
	}
}
