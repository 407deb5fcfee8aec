/*
 * Checks a_2 from this package as a List<Integer> view over part of an int array: positions 1 up
 * to 4 of {5, 7, 9, 7} read as [7, 9, 7], indexes count from the start of the view, equality and
 * hashCode match an ordinary list, and set writes through to the array.
 */
package c.b.c.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class IntListViewTest {
    @Test
    public void viewsPartOfTheArray() {
        int[] array = {5, 7, 9, 7};
        a_2 view = new a_2(array, 1, 4);
        assertEquals(3, view.size());
        assertEquals(Integer.valueOf(7), view.get(0));
        // Searches are relative to the view: 7 sits at array index 1 but view index 0, and 5 lies
        // before the view, so it gives -1.
        assertEquals(0, view.indexOf(7));
        assertEquals(2, view.lastIndexOf(7));
        assertEquals(-1, view.indexOf(5));
        assertEquals("[7, 9, 7]", view.toString());
        assertEquals(List.of(7, 9, 7), view);
        assertEquals(List.of(7, 9, 7).hashCode(), view.hashCode());

        List<Integer> tail = view.subList(1, 3);
        assertEquals(new a_2(new int[]{9, 7}, 0, 2), tail);
        assertNotEquals(new a_2(new int[]{9, 8}, 0, 2), tail);
        // tail starts at view position 1, which is array position 2, so set(0, 4) replaces the 9
        // and returns it.
        assertEquals(Integer.valueOf(9), tail.set(0, 4));
        assertArrayEquals(new int[]{5, 7, 4, 7}, array);
        assertEquals(List.of(), view.subList(2, 2));
    }

    @Test
    public void rejectsIndexesOutsideTheView() {
        a_2 view = new a_2(new int[]{5, 7, 9, 7}, 1, 4);
        assertThrows(IndexOutOfBoundsException.class, () -> view.get(3));
        assertThrows(IndexOutOfBoundsException.class, () -> view.get(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> view.set(3, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> view.subList(2, 1));
        // The view has size 3, so an end of 4 is out of range even though the array has 4
        // elements.
        assertThrows(IndexOutOfBoundsException.class, () -> view.subList(0, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> view.subList(-1, 2));
    }
}
