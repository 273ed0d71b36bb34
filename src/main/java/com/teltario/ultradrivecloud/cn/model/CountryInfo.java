/*
 * Three-level location tree. Each Country lists its States in lsNodes and each State lists its
 * Cities. Every node carries an id, a parentId link, an English name and a checked flag.
 */
package com.teltario.ultradrivecloud.cn.model;

import java.util.List;

public class CountryInfo {

    public List<Country> data;

    /**
     * These nested classes are inner, not static, so creating one in code needs an enclosing
     * CountryInfo instance.
     */
    public  class  Country{
        public  int id;
        public  int parentId;
        public  boolean isChecked;
        public  String englishName;
        public  List<State>  lsNodes;
    }

    public  class  State{
        public  int id;
        public  int parentId;
        public  boolean isChecked;
        public  String englishName;
        public  List<City>  lsNodes;
    }

   public  class  City{
       public  int id;
       public  int parentId;
       public  boolean isChecked;
       public  String englishName;
   }

}
