package unnamed;

/**
 * Int-keyed hash table with chained buckets. Entries are never removed.
 */
public class IntHashMap{

    public IntHashMap(){
        this(16, 0.75F);
    }

    public IntHashMap(int i, float f){
        if(i < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + i);
        // Capacity is capped at 2^30. The table length is the smallest power of two not below it,
        // so 100 gives 128 and 0 gives 1.
        if(i > 0x40000000)
            i = 0x40000000;
        if(f <= 0.0F)
            throw new IllegalArgumentException("Illegal Load: " + f);
        int j;
        for(j = 1; j < i; j <<= 1);
        loadFactor = f;
        table = new ChainNode[j];
        // Resize point. For example, 16 × 0.75 gives 12 entries.
        threshold = (int)((float)j * f);
    }

    public Object get(int i){
        ChainNode achainnode[] = table;
        int j = i;
        // Clearing the sign bit keeps the bucket index non-negative; -5 becomes 0x7ffffffb.
        int k = 0x7fffffff & j;
        Object obj;
        int l = k % achainnode.length;
        obj = achainnode[l];
        do{
            if(obj == null)
                break;
            if(((ChainNode) (obj)).code == j){
                obj = ((ChainNode) (obj)).payload;
                return obj;
            }
            obj = ((ChainNode) (obj)).next;
        } while(true);
        obj = null;  //没查找到，返回null
        return obj;
    }

    public Object put(int i, Object obj){
        ChainNode achainnode[] = table;
        int j = i;
        int k = j & 0x7fffffff;
        int l = k % achainnode.length;
        ChainNode chainnode; 
        Object obj1; 
        for(chainnode = achainnode[l]; chainnode != null; chainnode = chainnode.next)
           if(chainnode.code == j){
                obj1 = chainnode.payload;
                chainnode.payload = obj;
                return obj1;
            };
        // A resize is checked only when a new key is added. Replacing a value returns the old one
        // and leaves size unchanged.
        if(size >= threshold){
            rehash();
            achainnode = table;
            j = i;
            k = j & 0x7fffffff;
            // The index is recomputed because the table length has changed.
            l = k % achainnode.length;
        } 
        // The key is passed twice. Lookups compare code, and keys() reads level.
        achainnode[l] = new ChainNode(j, j, obj, achainnode[l]);
        size++;
        obj1 = null; 
        return obj1;
    }

    /**
     * Keys come out in bucket order, not insertion order.
     */
    public int[] keys() {
        int k;int ai[];
        if(size == 0)
            ai = new int[0];
        else {
            ai = new int[size];
            k = 0;
            for(int l = 0; l < table.length; l++){
                for(ChainNode chainnode = table[l]; chainnode != null; chainnode = chainnode.next){
                    ai[k] = chainnode.level;
                    k++;
                }

            }

        }
        return ai;
    }

    protected void rehash() {
        int k = table.length;
        ChainNode achainnode[] = table;
        // Doubles the table and relinks the existing nodes without copying them. Order within a
        // bucket may reverse.
        int l = k * 2;
        ChainNode achainnode1[] = new ChainNode[l];
        threshold = (int)((float)l * loadFactor);
        table = achainnode1;
        int i1 = k;
label0:
        do{
            do{
                i1--;
                if(i1 < 0)
                    break label0;
            } while(achainnode[i1] == null);
            ChainNode chainnode = achainnode[i1];
            do{
                if(chainnode == null)
                    continue label0;
                ChainNode chainnode1 = chainnode.next;
                int j = chainnode.code;
                int j1 = j & 0x7fffffff;
                int j_ = j1 % l;
                chainnode.next = achainnode1[j_];
                achainnode1[j_] = chainnode;
                chainnode = chainnode1;
            } while(true);
        } while(true);
    }
    
    @Override
    public String toString(){
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append('{');
        int ai[] = keys();
        for(int i = 0; i < ai.length; i++){
            int j = ai[i];
            Object obj = get(j);
            if(i > 0)
                stringbuffer.append(", ");
            stringbuffer.append(j).append('=');
            // Printing the map itself as a value would recurse forever.
            if(obj == this)
                obj = "(this Map)";
            stringbuffer.append(obj);
        }
        stringbuffer.append('}');
        return stringbuffer.toString();
    }

    private ChainNode table[];
    private int size;
    private int threshold;
    private float loadFactor;
}  // class close
