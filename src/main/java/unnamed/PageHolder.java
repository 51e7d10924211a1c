/*
 * Mutable pair of an item list and a text, tied to an AdvertisementLoader, both starting null.
 */
package unnamed;

import java.util.ArrayList;

public class PageHolder {
	final AdvertisementLoader owner;
        public ArrayList items;
        public String text;

        public PageHolder(AdvertisementLoader owner)
        {
        	this.owner = owner;
          this.items = null;
          this.text = null;
        }
}
