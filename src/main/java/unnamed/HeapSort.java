/*
 * In-place heap sort whose ordering comes only from compare, where compare(x, y) being true means
 * x belongs before y; sort builds a heap, then repeatedly swaps its root to the end and sifts
 * down.
 */
package unnamed;

public abstract class HeapSort {

	public abstract boolean compare(Object o1, Object o2);

	public void sort(Object[] a) {
		this.heapify(a);
		for (int i = a.length - 1; i >= 0; i--) {
			swap(a, i, 0);
			siftDown(a, 0, i);
		}
	}

	private void heapify(Object[] a) {
		for (int i = (a.length / 2) - 1; i >= 0; i--) {
			siftDown(a, i, a.length);
		}
	}

	private void siftDown(Object[] a, int i, int n) {
		// The loop runs while i has a child inside the first n slots; for n = 5 this allows i up
		// to 1, whose children are at 3 and 4.
		while (i <= (n / 2) - 1) {
			int child = 2 * (i + 1) - 1;
			if ((child + 1 <= n - 1) && compare(a[child], a[child + 1]))
				child++;
			if (!compare(a[i], a[child]))
				break;
			swap(a, i, child);
			i = child;
		}
	}

	private void swap(Object[] a, int x, int y) {
		Object temp = a[x];
		a[x] = a[y];
		a[y] = temp;
	}
}
