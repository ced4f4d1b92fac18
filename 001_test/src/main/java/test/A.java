package test;

/**
 * The base that B overrides.
 */
class A {

	protected void print() {
		System.out.println("A");
	}
}
