[playlist]
NumberOfEntries=1
File1=http://stream.podcast.example:8000/live
Title1=Harbour Lights Live
Length1=-1
Version=2
