/*
 * Holds items either as a stack (MODE_LIFO) or as a list drained from the front (any other mode),
 * behind push, pop and size. Only the backing collection chosen by mode is created.
 */
package com.selnenia.lib.common.utils;

import java.util.ArrayList;
import java.util.Stack;

public class GenericContainer<T> {

	public static final int MODE_FIFO = 0;
	public static final int MODE_LIFO = 1;

	private int mode = 0;
	
	private Stack<T> stack;
	private ArrayList<T> buffer;
	
	public GenericContainer(int mode){
		this.mode = mode;
		if(mode == MODE_LIFO){
			stack = new Stack<T>();
		}else{
			buffer = new ArrayList<T>();
		}
	}
	
	public void push(T object){
		if(mode == MODE_LIFO){
			stack.add(object);
		}else{
			buffer.add(object);
		}
	}
	
	/**
	 * Popping an empty container throws EmptyStackException in LIFO mode and
	 * IndexOutOfBoundsException otherwise.
	 */
	public T pop(){
		T o;
		
		if(mode == MODE_LIFO){
			o = stack.pop();
		}else{
			o = buffer.get(0);
			buffer.remove(0);
		}
		
		return o;
	}
	
	public int size(){
		return (mode == MODE_LIFO)?stack.size():buffer.size();
	}
}
