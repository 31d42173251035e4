/*
 * Keeps a key and a per-key score pair in the MIDP record store "SkidCityScores". It tells records
 * apart by their size and first type byte. Call open first. save(key) stores the header and then
 * calls findScore, which loads that key's score record or prepares a fresh one. saveScore writes
 * it back, and getScore reads the in-memory copy. findScore and saveScore use the store without a
 * null check, so open must have succeeded before they are called.
 */
package game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ScoreStore {
   private RecordStore store;
   /**
    * 0 means no header record yet; RMS record ids start at 1.
    */
   private int recordId = 0;
   // Header record: type byte 1, then a 4-byte key.
   private byte[] header = new byte[5];
   private int scoreRecordId;
   // Score record: type byte 2, 4-byte key, then two 4-byte values.
   private byte[] scoreData;

   public ScoreStore() {
      this.header[0] = 1;
      this.writeInt(this.header, 1, 0);
      this.scoreRecordId = 0;
      // The score record is 13 bytes: 1 type byte, a 4-byte key, and two 4-byte values.
      this.scoreData = new byte[13];
      this.scoreData[0] = 2;
      this.writeInt(this.scoreData, 1, 0);
   }

   final boolean open() {
      try {
         // Passing true creates the store if it is missing. On an exception, store stays null and
         // open returns false.
         this.store = RecordStore.openRecordStore("SkidCityScores", true);
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      if(this.store == null) {
         return false;
      } else {
         try {
            this.recordId = 0;
            RecordEnumeration records = this.store.enumerateRecords(null, null, false);

            while(records.hasNextElement()) {
               int id;
               // The size is checked first so getRecord cannot overflow the 5-byte buffer. A match
               // also loads the stored key into header.
               if(this.store.getRecordSize(id = records.nextRecordId()) == 5) {
                  if(this.store.getRecord(id, this.header, 0) == 5 && this.header[0] == 1) {
                     this.recordId = id;
                     break;
                  }
               }
            }

            // Returns true even when no header was found; recordId then stays 0.
            return true;
         } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   final boolean save(int key) {
      // Both buffers take the key before the null check, even if the call then returns false.
      this.writeInt(this.header, 1, key);
      this.writeInt(this.scoreData, 1, key);
      if(this.store == null) {
         return false;
      } else {
         try {
            if(this.recordId == 0) {
               // The new id is kept so later saves update this record in place.
               this.recordId = this.store.addRecord(this.header, 0, this.header.length);
            } else {
               this.store.setRecord(this.recordId, this.header, 0, this.header.length);
            }
         } catch (RecordStoreException e) {
            System.out.println("RecordStoreException");
            e.printStackTrace();
            return false;
         }

         // The result of findScore is ignored.
         this.findScore(key);
         return true;
      }
   }

   final boolean findScore(int key) {
      try {
         // Reset so that, when nothing matches, saveScore adds a new record.
         this.scoreRecordId = 0;
         RecordEnumeration records = this.store.enumerateRecords(null, null, false);

         while(true) {
            if(!records.hasNextElement()) {
               // No record for this key yet: start a fresh one.
               this.scoreData[0] = 2;
               this.writeInt(this.scoreData, 1, key);
               this.writeInt(this.scoreData, 5, 0);
               this.writeInt(this.scoreData, 9, 0);
               break;
            }

            int id;
            if(this.store.getRecordSize(id = records.nextRecordId()) == 13) {
               if(this.store.getRecord(id, this.scoreData, 0) == 13 && this.scoreData[0] == 2) {
                  if(this.readInt(this.scoreData, 1) == key) {
                     this.scoreRecordId = id;
                     break;
                  }
               }
            }
         }
      } catch (RecordStoreException e) {
         e.printStackTrace();
         return false;
      }

      return true;
   }

   private int readInt(byte[] data, int offset) {
      // Big-endian. Masking with 255 stops sign extension: bytes 0,0,1,2 give 258, and a byte -1
      // contributes 0xFF.
      return (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
   }

   private void writeInt(byte[] data, int offset, int value) {
      // Most significant byte first, so 258 is written as 0,0,1,2.
      data[offset + 0] = (byte)(value >> 24 & 255);
      data[offset + 1] = (byte)(value >> 16 & 255);
      data[offset + 2] = (byte)(value >> 8 & 255);
      data[offset + 3] = (byte)(value >> 0 & 255);
   }

   final boolean saveScore(int score, int extra) {
      // The key at offset 1 stays as set by save or findScore.
      this.writeInt(this.scoreData, 5, score);
      this.writeInt(this.scoreData, 9, extra);

      try {
         if(this.scoreRecordId == 0) {
            this.scoreRecordId = this.store.addRecord(this.scoreData, 0, this.scoreData.length);
         } else {
            this.store.setRecord(this.scoreRecordId, this.scoreData, 0, this.scoreData.length);
         }

         return true;
      } catch (RecordStoreException e) {
         e.printStackTrace();
         return false;
      }
   }

   final int getScore() {
      // Reads the cached buffer, not the store, so it reflects the last findScore or saveScore.
      return this.readInt(this.scoreData, 5);
   }
}
