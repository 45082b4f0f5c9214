package com.ralroren.mcsvr;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe object-to-object lookup. ConcurrentHashMap rejects null keys and values, so AddTag
 * throws on null, while FindTag checks a null key itself.
 */
public class McvTagPool {

	 
	// 引用对象缓存
    ConcurrentHashMap<Object,Object> map = new ConcurrentHashMap<Object,Object>();

    /**
     * 添加一个引用对象
     * 
     * @param key 键值 ,用于识别对象
     * @param val 引用值
     */
	public void AddTag(Object key,Object val){
		map.put(key, val);
	}
	
	/**
	 * 按键值查找引用对象
	 * 
	 * @param ref 键值
	 * @return 引用值,键为空或不存在时返回 null
	 */
	public Object FindTag(Object ref){
		if ( ref == null )
			return null;
        return map.get(ref);
	}
    
	/**
	 * 清除对象
	 */
	public void Clear(){
		map.clear();
	}

}
