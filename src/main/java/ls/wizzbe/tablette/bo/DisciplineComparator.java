/*
 * Comparator that casts both arguments to DisciplineVO and returns the result of a static
 * DisciplineVO method, so any other argument type throws ClassCastException.
 */
package ls.wizzbe.tablette.bo;

import java.util.Comparator;

final class DisciplineComparator
    implements Comparator
{

    public DisciplineComparator()
    {
    }

    private int compareDisciplines(Object obj, Object obj1)
    {
        return DisciplineVO._lambda$_ls_wizzbe_tablette_bo_DisciplineVO_lambda$1((DisciplineVO) obj, (DisciplineVO) obj1);
    }

    public final int compare(Object obj, Object obj1)
    {
        return compareDisciplines(obj, obj1);
    }
}
