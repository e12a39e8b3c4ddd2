/*
 * Static holder for the group list and the selected group. MgtUserGroup fills the list, either
 * from parsed users or from the groups of all stored users.
 */
package ls.wizzbe.tablette.data;

import java.util.List;

import ls.wizzbe.tablette.bo.GroupVO;

public class MgtGroup {
    private static List<GroupVO> listOfGroupVOs;
    private static GroupVO selectedGroupVO;

    public static List<GroupVO> getListOfGroupVOs() {
        return listOfGroupVOs;
    }

    public static GroupVO getSelectedGroupVO() {
        return selectedGroupVO;
    }

    public static void setListOfGroupVOs(List<GroupVO> listOfGroupVOs) {
        MgtGroup.listOfGroupVOs = listOfGroupVOs;
    }

    public static void setSelectedGroupVO(GroupVO selectedGroupVO) {
        MgtGroup.selectedGroupVO = selectedGroupVO;
    }

}
