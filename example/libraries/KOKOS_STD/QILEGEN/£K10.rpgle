      * £K10 Field Data interface: function, method, sub (<setup>.<x>) in,
      * error indicators out, and the fields (50 name + 1000 value) both ways
     D£K10DI           DS
     D £K10I_FU                       3
     D £K10I_ME                       3
     D £K10I_SB                      30
     D£K10DO           DS
     D £K10O_35                       1N
     D £K10O_36                       1N
     D$K10SK           S           1050    DIM(20)
      * one element of $K10SK
     D£K10S            DS
     D £K10S_NM                1     50
     D £K10S_VA               51   1050
