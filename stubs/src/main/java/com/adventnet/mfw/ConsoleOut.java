// Stand-in for the application-server framework's console writer (outside code that no registry
// serves): text for the person at the console.
package com.adventnet.mfw;

public class ConsoleOut {

	public static void print(String message) {
		System.out.print(message);
		System.out.flush();
	}

	public static void println(String message) {
		System.out.println(message);
	}
}
