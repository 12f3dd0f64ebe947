/*
 * Holds a Bluetooth device's name and address, built through create and displayed as the name and
 * address joined by one space.
 */
package bluetooth;

/**
 * A Bluetooth device held as its name and address.
 */
public class BTDevice {
        public String Name;
        public String Address;
        public static BTDevice create(String name, String address) {
                BTDevice btd = new BTDevice();           
                btd.Name = name;
                btd.Address = address;
                return btd;
        }
       
        /**
         * Name and address joined by one space, e.g. "Sign 00:11:22:33:44:55".
         */
        public String getFullName() { 
        	return Name + " " + Address; 
        }

        public String getName() {
                return Name;
        }
}
