package com.prilavia.io;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;

import sun.misc.Unsafe;

/**
 * Off-heap memory access through sun.misc.Unsafe: static accessors for raw memory blocks, and
 * instances that wrap a mapped file buffer. Ints are read and written in the machine's byte order.
 */
public final class IOBuffer {
	private static final Unsafe UNSAFE;
	private static final long ADDRESS_OFFSET;
	static {
		try {
			// theUnsafe is the JDK's private singleton with no public accessor, so reflection with
			// setAccessible is needed.
			final Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
			// The offset of Buffer.address lets getNativeAddress read a direct buffer's base
			// address. Any failure here leaves the class unusable; later uses get
			// NoClassDefFoundError.
			ADDRESS_OFFSET = UNSAFE.objectFieldOffset(Buffer.class.getDeclaredField("address"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final MappedByteBuffer buffer;

	private IOBuffer(final MappedByteBuffer mappedBuffer) {
		buffer = mappedBuffer;
	}

	/**
	 * Wraps a mapped file buffer.
	 *
	 * @param buffer the mapped buffer, which dispose() unmaps
	 */
	public static final IOBuffer wrap(final MappedByteBuffer buffer) {
		return new IOBuffer(buffer);
	}

	/**
	 * @return the address of the wrapped buffer's first byte
	 */
	public final long getNativeAddress() {
		return UNSAFE.getLong(buffer, ADDRESS_OFFSET);
	}

	/**
	 * Unmaps the wrapped buffer; it must not be used afterwards.
	 */
	public final void dispose() {
		// Unmapping is immediate; touching the buffer or its native address afterwards can crash
		// the JVM instead of throwing.
		UNSAFE.invokeCleaner(buffer);
	}

	/**
	 * @param size   the block size in bytes
	 * @param zeroed whether the block is filled with zeroes
	 * @return the block's address, freed with freeMemoryBlock
	 */
	public static final long allocateMemoryBlock(final int size, final boolean zeroed) {
		final long address = UNSAFE.allocateMemory(size);
		if (zeroed) {
			UNSAFE.setMemory(address, size, (byte) 0);
		}
		return address;
	}

	/**
	 * @param address the address that allocateMemoryBlock returned
	 * @param size    the size it was allocated with
	 */
	public static final void freeMemoryBlock(final long address, final int size) {
		UNSAFE.freeMemory(address);
	}

	public static final int getInt(final long address, final int offset) {
		// No bounds check: address plus offset is read as is, in native byte order.
		return UNSAFE.getInt(address + offset);
	}

	public static final void putInt(final long address, final int offset, final int value) {
		UNSAFE.putInt(address + offset, value);
	}

	public static final void copy(final long srcAddress, final int srcOffset, final long dstAddress,
			final int dstOffset, final int length) {
		UNSAFE.copyMemory(srcAddress + srcOffset, dstAddress + dstOffset, length);
	}
}
