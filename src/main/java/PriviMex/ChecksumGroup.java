/*
 * Composite checksum: compute resets the total, runs each child's compute in array order and adds
 * its checksum, so getChecksum reflects only the last compute.
 */
package PriviMex;

final class ChecksumGroup implements Checksummable {
	private final Checksummable[] children;
	private long checksum;

	public ChecksumGroup(Checksummable[] children) {
		this.children = children;
		checksum = 0L;
	}

	@Override
	public void compute() throws RuntimeException {
		checksum = 0L;
		for (Checksummable child : children) {
			child.compute();
			checksum += child.getChecksum();
		}
	}

	@Override
	public long getChecksum() {
		return checksum;
	}
}
