/*
 * Pairs a name with a byte array; both are fixed once constructed.
 */
package com.minobex.sp.product.coast.tools;

class FileData
{
   final String name;
   final byte[] data;

   FileData(String name, byte[] data)
   {
      this.name = name;
      this.data = data;
   }
}
