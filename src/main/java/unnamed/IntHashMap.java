/*
 * Hash map from int keys to Object values that chains nodes in a power-of-two table. put prepends
 * a new node to its bucket's chain and doubles the table through rehash once size reaches
 * threshold. get walks a single chain comparing keys, while keys() and toString enumerate every
 * chain.
 */
package unnamed;

public class IntHashMap{

    public IntHashMap(){
        this(16, 0.75F);
    }

    public IntHashMap(int initialCapacity, float loadFactor){
        if(initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        // Capacities above 2^30 are clamped to 2^30, so the doubling loop below cannot overflow.
        if(initialCapacity > 0x40000000)
            initialCapacity = 0x40000000;
        if(loadFactor <= 0.0F)
            throw new IllegalArgumentException("Illegal Load: " + loadFactor);
        int capacity;
        // Rounds up to a power of two: 20 gives 32 with threshold 24 at 0.75. 0 gives capacity 1
        // and threshold 0, so the first put already rehashes to 2.
        for(capacity = 1; capacity < initialCapacity; capacity <<= 1);
        this.loadFactor = loadFactor;
        table = new ChainNode[capacity];
        threshold = (int)((float)capacity * loadFactor);
    }

    public Object get(int key){
        ChainNode tab[] = table;
        // Masking the sign bit keeps the index non-negative: key -5 becomes 2147483643, which
        // lands in bucket 11 of 16.
        int hash = 0x7fffffff & key;
        ChainNode node;
        int index = hash % tab.length;
        node = tab[index];
        do{
            if(node == null)
                break;
            // null is returned both for an absent key and for a key stored with a null value.
            if(node.code == key){
                return node.payload;
            }
            node = node.next;
        } while(true);
        return null;  //没查找到，返回null
    }

    public Object put(int key, Object value){
        ChainNode tab[] = table;
        int hash = key & 0x7fffffff;
        int index = hash % tab.length;
        ChainNode node; 
        Object oldValue; 
        // An existing key has its value replaced in place and the old value returned, with no
        // change to size and no rehash.
        for(node = tab[index]; node != null; node = node.next)
           if(node.code == key){
                oldValue = node.payload;
                node.payload = value;
                return oldValue;
            };
        // Growth is checked before inserting, so with threshold 12 the 13th distinct key triggers
        // the doubling.
        if(size >= threshold){
            rehash();
            tab = table;
            hash = key & 0x7fffffff;
            // The bucket index must be recomputed because it depends on the new table length.
            index = hash % tab.length;
        } 
        // New nodes go to the head of the chain; the key is passed as both of the first two
        // constructor arguments.
        tab[index] = new ChainNode(key, key, value, tab[index]);
        size++;
        return null;
    }

    public int[] keys() {
        int count;int result[];
        if(size == 0)
            result = new int[0];
        else {
            result = new int[size];
            count = 0;
            // Keys come out in bucket order, then chain order, not in insertion order.
            for(int i = 0; i < table.length; i++){
                for(ChainNode node = table[i]; node != null; node = node.next){
                    result[count] = node.level;
                    count++;
                }

            }

        }
        return result;
    }

    protected void rehash() {
        int oldCapacity = table.length;
        ChainNode oldTable[] = table;
        // Doubling keeps the capacity a power of two, and the threshold is rescaled to match.
        int newCapacity = oldCapacity * 2;
        ChainNode newTable[] = new ChainNode[newCapacity];
        threshold = (int)((float)newCapacity * loadFactor);
        table = newTable;
        int i = oldCapacity;
// The labelled loop scans old buckets from the last index down and skips empty ones.
label0:
        do{
            do{
                i--;
                if(i < 0)
                    break label0;
            } while(oldTable[i] == null);
            ChainNode node = oldTable[i];
            do{
                if(node == null)
                    continue label0;
                ChainNode next = node.next;
                int code = node.code;
                int hash = code & 0x7fffffff;
                int index = hash % newCapacity;
                // Nodes are moved, not copied, by prepending each one to its new bucket, so nodes
                // that share a bucket end up in reverse order.
                node.next = newTable[index];
                newTable[index] = node;
                node = next;
            } while(true);
        } while(true);
    }
    
    @Override
    public String toString(){
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append('{');
        int keys[] = keys();
        for(int i = 0; i < keys.length; i++){
            int key = keys[i];
            Object value = get(key);
            if(i > 0)
                stringbuffer.append(", ");
            stringbuffer.append(key).append('=');
            // A map stored as its own value prints as "(this Map)" instead of recursing into
            // toString without end.
            if(value == this)
                value = "(this Map)";
            stringbuffer.append(value);
        }
        stringbuffer.append('}');
        return stringbuffer.toString();
    }

    private ChainNode table[];
    private int size;
    private int threshold;
    private float loadFactor;
}  // class close
