package bluetooth;

/**
 * A Bluetooth device held as its name and address.
 */
public class BTDevice {

	// Member fields
	public String Name;
	public String Address;

	public static BTDevice create(String name, String address) {
		BTDevice device = new BTDevice();
		device.Name = name;
		device.Address = address;
		return device;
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
