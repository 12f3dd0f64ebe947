/*
 * Holds a Bluetooth device's name and address, built through create and displayed as the name and
 * address joined by one space.
 */
package bluetooth;

public class BTDevice {
        public String Name;
        public String Address;
        public static BTDevice create(String name, String address) {
                BTDevice btd = new BTDevice();           
                btd.Name = name;
                btd.Address = address;
                return btd;
        }
       
        public String getFullName() { 
        	return Name + " " + Address; 
        }
}
