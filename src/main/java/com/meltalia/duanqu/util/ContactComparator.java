/*
 * Orders ContactInfo objects for an index-style contact list. Contacts are compared first by the
 * first letter of namePy, with '#' last. Ties fall to getFirstCharPy with empty strings first,
 * then to the first character of the name when both names are non-null, and finally to the full
 * namePy.
 */
package com.meltalia.duanqu.util;

import com.meltalia.duanqu.data.ContactInfo;

import java.util.Comparator;

/**
 * 通信录比较器
 */
public final class ContactComparator implements Comparator {  

    @Override
    public final int compare(Object element1, Object element2) {
    	// This is a raw Comparator, so any argument that is not a ContactInfo throws
    	// ClassCastException.
    	ContactInfo model1 = (ContactInfo) element1;  
    	ContactInfo model2 = (ContactInfo) element2;  
    	char c1 = model1.getNamePy().charAt(0);
    	// getNamePy() must be non-empty, because charAt(0) throws on an empty string. Example:
    	// "#x" against "Li" returns 1, so the '#' group sorts after Z.
    	char c2 = model2.getNamePy().charAt(0);
    	//总是将"#"索引放在Z后面
    	if(c1=='#'&& c2!='#')
    		return 1;
    	else
    		if(c1!='#'&&c2=='#')
    			return -1;
    		else 
			{
				if(c1<c2)
				{
					return -1;
				}
				else if(c1>c2)
				{
					return 1;
				}
				else
				{
					//若首字母相同则按照首字母拼音串比较
					String py1 = model1.getFirstCharPy();  
					String py2 = model2.getFirstCharPy();  
					
					int str1Len = py1.length();
					int str2Len = py2.length();
					
					// An empty first-character pinyin sorts before a non-empty one, and two empty
					// strings compare equal.
					if(py1.length()==0)
					{
						if(str2Len==0)
							return 0;
						else
							return -1;
					}
					else
					{
						if(str2Len==0)
							return 1;
						else
						{
							int result = py1.compareTo(py2);
							if(result!=0)
								return result;
							else
							{
								//仍不能判断大小时，先按照名字的第一个字，再按照全拼比较
								if (model1.getName() != null && model2.getName() != null) {
									// Names must be non-empty when non-null, because charAt(0)
									// throws on an empty string.
									char nameC1 = model1.getName().charAt(0);
									char nameC2 = model2.getName().charAt(0);
									if (nameC1 < nameC2) {
										return -1;
									} else if (nameC1 > nameC2) {
										return 1;
									}
								}
								return model1.getNamePy().compareTo(model2.getNamePy());
							}
							
						}
					}
				}
				
			}
    }  
}
