/*
 * Creates a B and calls print, which writes "B".
 */
package test;

public class Tester {
	
	public static void main(String[] args) {
		B b = new B();
		b.print();
	}

}
