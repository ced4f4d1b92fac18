/*
 * Subclass of A whose print override writes "B" to standard output.
 */
package test;

class B extends A {

	@Override
	protected void print() {
		System.out.println("B");
	}
}
