package unnamed;

/**
 * 组合数据结构的Item节点<br>
 * 单链表结构<br>
 */
public class ChainNode {
  /**条目业务类型*/
  protected int code;
  /**当前位于区块的层级*/
  protected int level;
  /**数据真正域*/
  protected Object payload;
  /**下一节点*/
  protected ChainNode next;
  /**
   * 构造函数
   * @param code 业务code
   * @param level 层级
   * @param payload 数据域
   * @param next 下一节点
   */
  protected ChainNode(int code, int level, Object payload, ChainNode next) {
    // A null next makes this node the last in the chain.
    this.code = code;
    this.level = level;
    this.payload = payload;
    this.next = next;
  }
}
