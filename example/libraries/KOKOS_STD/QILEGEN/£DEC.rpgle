      * £DEC: parameters of B£DEC0, the decoding of an object
     D£DECTP           S              2
     D£DECPA           S             10
     D£DECCD           S             15
     D£DECDO           DS
     D £DECO_DESC              1     50
      * £DEC35 1 when the object does not exist
     D£DEC35           S              1
