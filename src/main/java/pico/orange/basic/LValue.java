/*
 * Wraps one name string, set by the constructor and never changed afterwards.
 */
package pico.orange.basic;

public class LValue {
	private String name;

	public LValue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
